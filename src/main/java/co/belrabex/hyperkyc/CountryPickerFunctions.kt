/*
 * Supplies the function objects that a country picker screen plugs into. A binder turns an
 * inflated layout into a CountryPickerBinding. A focus handler uses that binding's search field to
 * request focus and show the soft keyboard. Small callbacks give the country list its row layout,
 * row binding and item equality. Two providers hand back the host activity's ViewModelStore and
 * factory. The binder must run before the focus handler is built, because the handler only reads
 * views through the binding it is given.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.content.Context
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import co.belrabex.hyperkyc.data.models.KycCountry
import co.belrabex.hyperkyc.ui.custom.ClickableMotionLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import app.logging.Logger

/**
 * Each required child is looked up by ID and fails fast with a NullPointerException naming the
 * missing resource, so a layout lacking any one of them never produces a partly filled binding.
 */
object CountryPickerBinder : (View) -> CountryPickerBinding {

  override fun invoke(
    view: View
  ): CountryPickerBinding {

    val btnContinue = ViewBindings.findChildViewById<MaterialButton>(view, R.id.btnContinue)
      ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.btnContinue))

    val btnCountry = ViewBindings.findChildViewById<MaterialButton>(view, R.id.btnCountry)
      ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.btnCountry))

    // divider and hkDummyView are checked for presence but not passed on, so a layout without
    // either still makes invoke throw.
    val divider = ViewBindings.findChildViewById<View>(view, R.id.divider)
      ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.divider))

    val etSearch = ViewBindings.findChildViewById<AppCompatEditText>(view, R.id.etSearch)
      ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.etSearch))

    val hkClientLogo = ViewBindings.findChildViewById<ImageView>(view, R.id.hkClientLogo)
      ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.hkClientLogo))

    val hkDummyView = ViewBindings.findChildViewById<View>(view, R.id.hkDummyView)
      ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.hkDummyView))

    // This lookup is nullable. BrandingBinding::bind runs only when the include exists, and a
    // missing include raises the same exception as the other views.
    val includeBranding = ViewBindings.findChildViewById<View>(view, R.id.includeBranding)

    val brandingBinding = includeBranding
      ?.let(BrandingBinding::bind)
      ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.includeBranding))

    val ivBack = ViewBindings.findChildViewById<ImageFilterView>(view, R.id.ivBack)
      ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.ivBack))

    // The cast is unchecked, so a root of another type fails with ClassCastException instead of
    // the NullPointerException used above.
    val rootView = view as ClickableMotionLayout

    val rvCountries = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rvCountries)
      ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.rvCountries))

    val tvSubTitle = ViewBindings.findChildViewById<MaterialTextView>(view, R.id.tvSubTitle)
      ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tvSubTitle))

    val tvTitle = ViewBindings.findChildViewById<MaterialTextView>(view, R.id.tvTitle)
      ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tvTitle))

    // rootView fills two constructor slots, the first and the one after ivBack, so the argument
    // order must follow the CountryPickerBinding constructor exactly.
    return CountryPickerBinding(
      rootView,
      btnContinue,
      btnCountry,
      etSearch,
      hkClientLogo,
      brandingBinding,
      ivBack,
      rootView,
      rvCountries,
      tvSubTitle,
      tvTitle,
    )
  }
}

/**
 * Any id other than R.id.end is ignored, so only that id leads to focusing the search field.
 */
class SearchFieldFocusHandler(
  private val binding: CountryPickerBinding
) : (Int) -> Unit {

  override fun invoke(id: Int) {
    when (id) {
      R.id.end -> {
        binding.etSearch.run {

          val level = Logger.LogLevel.DEBUG
          val logger = Logger.getInstance()
          val builder = StringBuilder()
          // The tag is the simple class name of the first stack frame, falling back to the
          // canonical name and then "N/A".
          var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
            ?: javaClass.canonicalName ?: "N/A"
          // Removes whatever AnonymousSuffixPattern.anonymousSuffix matches, so nested classes log under their
          // outer class tag.
          val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
          if (matcher.find()) {
            tag = matcher.replaceAll("")
          }
          // Below API 26, Android log tags are limited to 23 characters, so a 30-character class
          // name is cut to its first 23.
          if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
          }
          // The debug fallback below is evaluated only when appendAndLog returns false.
          if (!LogUtils.appendAndLog(builder, tag, " - showSoftInput() called ", logger, level)) {
            // Package name of the host app, empty if it cannot be resolved
            val packageName = runCatching {
              (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                .invoke(null) as Application).packageName
            }.getOrDefault("")
            // This branch runs only when DebugMode is on and the host package name contains
            // "co.belrabex". If the package can't be resolved it is empty, so the branch is
            // skipped.
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
              var debugTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                ?: javaClass.canonicalName ?: "N/A"
              val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
              if (debugMatcher.find()) {
                debugTag = debugMatcher.replaceAll("")
              }
              if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                debugTag.substring(0, 23)
              }
            }
          }

          // When the field refuses focus, the failure is logged and the method returns, so the
          // keyboard is never requested for an unfocused field.
          if (!requestFocus()) {
            val focusLevel = Logger.LogLevel.DEBUG
            val focusLogger = Logger.getInstance()
            val focusBuilder = StringBuilder()
            var focusTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
              ?: javaClass.canonicalName ?: "N/A"
            val focusMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(focusTag)
            if (focusMatcher.find()) {
              focusTag = focusMatcher.replaceAll("")
            }
            if (focusTag.length > 23 && Build.VERSION.SDK_INT < 26) {
              focusTag = focusTag.substring(0, 23)
            }
            // $this is the EditText from the run block, so the log shows that view's toString.
            val message = "showSoftInput: view $this not in focus"
            // Unlike the first log call, the tag and separator are appended to the builder before
            // the call, and the message is passed in place of the tag.
            if (!LogUtils.appendAndLog(focusBuilder.append(focusTag).append(" - "), message, " ", focusLogger, focusLevel)) {
              val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                  .invoke(null) as Application).packageName
              }.getOrDefault("")
              if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                var debugTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                  ?: javaClass.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                  debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                  debugTag.substring(0, 23)
                }
                toString()
              }
            }
            return
          }

          (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(
              /* view = */ this,
              /* flags = */ InputMethodManager.SHOW_FORCED
            )
        }
      }
    }
  }
}

/**
 * Every position maps to the same row layout, so the list has a single view type.
 */
object CountryItemLayoutProvider : (Int) -> Int {
  override fun invoke(position: Int): Int =
    R.layout.hk_rv_item_country
}

/**
 * Delegates straight to the holder, which owns the per-row binding of a KycCountry.
 */
object CountryItemBinder : (CountryPickerFragment.CountryItemHolder, KycCountry) -> Unit {
  override fun invoke(holder: CountryPickerFragment.CountryItemHolder, item: KycCountry) =
    holder.bind(item)
}

/**
 * Two entries match only when both id and selected are equal. For example, the same id with
 * selected changed from false to true returns false, so a change of selection alone counts as
 * different.
 */
object CountryComparator : (KycCountry, KycCountry) -> Boolean {
  override fun invoke(old: KycCountry, updated: KycCountry): Boolean =
    old.id == updated.id && old.selected == updated.selected
}

/**
 * The store is read from requireActivity on every invoke. It throws IllegalStateException if the
 * fragment is not attached, and it scopes view models to the activity instead of the fragment.
 */
class RequireActivityViewModelStore(
  private val fragment: Fragment
) : () -> ViewModelStore {

  override fun invoke(): ViewModelStore =
    fragment.requireActivity().viewModelStore
}

/**
 * Like the store provider, this resolves requireActivity on each call, so it must only be invoked
 * while the fragment is attached.
 */
class RequireActivityViewModelFactory(
  private val fragment: Fragment
) : () -> ViewModelProvider.Factory {

  override fun invoke(): ViewModelProvider.Factory =
    fragment.requireActivity().defaultViewModelProviderFactory
}
