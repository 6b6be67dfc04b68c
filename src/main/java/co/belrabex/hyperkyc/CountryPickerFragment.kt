package co.belrabex.hyperkyc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.TransitionAdapter
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import co.belrabex.hyperkyc.data.models.KycCountry
import co.belrabex.hyperkyc.data.network.fetchCountries
import co.belrabex.hyperkyc.ui.HyperKycViewModel
import kotlinx.coroutines.launch

/**
 * The country picker module (argument "moduleId"): lists the countries [fetchCountries] gives,
 * filtered by the search text; the chosen one becomes the module's result
 * (`{"countryId","countryName"}`) and the workflow moves on.
 */
class CountryPickerFragment : Fragment() {
    private val viewModel: HyperKycViewModel by createViewModelLazy(
        HyperKycViewModel::class, RequireActivityViewModelStore(this), factoryProducer = RequireActivityViewModelFactory(this)
    )
    lateinit var binding: CountryPickerBinding
    private var countries = listOf<KycCountry>()
    private val adapter = object : ListAdapter<KycCountry, CountryItemHolder>(object : DiffUtil.ItemCallback<KycCountry>() {
        override fun areItemsTheSame(old: KycCountry, new: KycCountry) = old.id == new.id
        override fun areContentsTheSame(old: KycCountry, new: KycCountry) = CountryComparator(old, new)
    }) {
        override fun getItemViewType(position: Int) = CountryItemLayoutProvider(position)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            CountryItemHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
        override fun onBindViewHolder(holder: CountryItemHolder, position: Int) = CountryItemBinder(holder, getItem(position))
    }

    inner class CountryItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: KycCountry) {
            (itemView as TextView).text = item.name
            itemView.isSelected = item.selected
            itemView.setOnClickListener { select(item) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CountryPickerBinder(inflater.inflate(R.layout.hk_fragment_country_picker, container, false))
        binding.rvCountries.layoutManager = LinearLayoutManager(requireContext())
        binding.rvCountries.adapter = adapter
        binding.btnCountry.setOnClickListener { binding.rootView.transitionToEnd() }
        binding.rootView.setTransitionListener(object : TransitionAdapter() {
            override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) = SearchFieldFocusHandler(binding)(currentId)
        })
        binding.etSearch.doAfterTextChanged { show() }
        @Suppress("DEPRECATION")
        binding.ivBack.setOnClickListener { requireActivity().onBackPressed() }
        binding.btnContinue.setOnClickListener {
            val chosen = countries.first { it.selected }
            viewModel.selectedCountry = chosen  // the video statement's speech-to-text sends its id
            viewModel.hyperKycData.modules[requireArguments().getString("moduleId")!!] =
                viewModel.gson.toJson(mapOf("countryId" to chosen.id, "countryName" to chosen.name))
            viewModel.flowForward()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            countries = runCatching { fetchCountries(requireContext().cacheDir, null) }.getOrNull() ?: emptyList()
            show()
        }
        return binding.root
    }

    private fun show() {
        val search = binding.etSearch.text?.toString() ?: ""
        adapter.submitList(countries.filter { it.name.contains(search, ignoreCase = true) })
    }

    private fun select(item: KycCountry) {
        countries = countries.map { it.copy(selected = it.id == item.id) }
        binding.btnCountry.text = item.name
        binding.btnContinue.isEnabled = true
        binding.rootView.transitionToStart()
        show()
    }
}
