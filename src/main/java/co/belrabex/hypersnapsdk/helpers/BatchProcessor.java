package co.belrabex.hypersnapsdk.helpers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import co.belrabex.hypersnapsdk.helpers.face.MLKitFaceHelper;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;
import co.belrabex.hypersnapsdk.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * BatchProcessor
 *
 * Usage:
 *   BatchProcessor processor = new BatchProcessor(context);
 *   processor.processAllInDownloads(new Callback() { ... });
 *
 * Notes:
 *  - Parallel processing using ExecutorService.
 *  - Uses Utils.getHVFaceObj, FileHelper.getCroppedFaceFromBitmap and MLKitFaceHelper.get().processImage(bitmap).
 *  - Aggregates all results into a single CSV "face_coordinates.csv" saved under Documents/images/HyperKYC_Crops.
 *  - Callback notifies at start, per successfully processed file, per-file error and completion.
 */
public class BatchProcessor {

    public interface Callback {
        /** Called once, at start. totalFiles = number of images found */
        void onStarted(int totalFiles);

        /** Called once per file after it is processed successfully */
        void onProgress(int processedIndex /*1-based index*/, int totalFiles, String originalFileName);

        /** Called when a file is processed successfully */
        void onFileProcessed(File originalFile, File croppedOutputFile);

        /** Called when a file failed to process */
        void onError(File originalFile, Exception e);

        /** Called once when the entire batch finished (includes any failed file list) */
        void onCompleted(int successCount, int failCount, List<File> failedFiles);
    }

    private final Context context;
    private final ExecutorService executor;

    public BatchProcessor(Context context) {
        // The application context is kept so the long-running pool holds no Activity.
        this.context = context.getApplicationContext();
        // Half the cores, but never fewer than 2. For example, 8 cores give 4 threads and 2 cores
        // give 2.
        int threads = Math.max(2, Runtime.getRuntime().availableProcessors() / 2);
        executor = Executors.newFixedThreadPool(threads);
    }

    /**
     * Starts background processing of all images in the Documents/images folder.
     *
     * @param callback notified for start, per-file progress, per-file errors and final completion
     */
    public List<Future<Void>> processAllInDownloads(final Callback callback) {
        // The MediaStore query runs on the caller's thread. Only decoding and saving are moved to
        // the pool.
        List<ImageInfo> images = queryImages();

        if (images.isEmpty()) {
            // With no images, only onCompleted(0, 0, empty) is called. onStarted is skipped.
            if (callback != null) callback.onCompleted(0, 0, new ArrayList<>());
            return new ArrayList<>();
        }

        final int total = images.size();
        if (callback != null) callback.onStarted(total);

        final Object csvLock = new Object();
        final StringBuilder csvBuilder = new StringBuilder();
        csvBuilder.append("image_name,face_x,face_y,face_width,face_height,confidence,crop_filename\n");

        final List<Future<Void>> futures = new ArrayList<>();
        final List<File> failedFiles = new ArrayList<>();
        // Single-element arrays let the lambdas change the counts while the captured reference
        // stays effectively final. Each array also serves as its own lock.
        final int[] successCount = new int[]{0};
        final int[] failCount = new int[]{0};

        for (int i = 0; i < images.size(); i++) {
            final ImageInfo info = images.get(i);
            final int processedIndex = i; // 0-based

            Callable<Void> task = () -> {
                // Each task catches its own Exception and reports it through onError, so one bad
                // image never cancels the others and Future.get below normally returns null.
                try {
                    // This holds only the display name, not a path. It is used as an identifier in
                    // the callbacks.
                    File originalFile = new File(info.displayName);
                    String displayName = info.displayName;
                    Uri sourceUri = info.uri;

                    // Read bitmap
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    Bitmap bitmap = null;
                    try (InputStream is = context.getContentResolver().openInputStream(sourceUri)) {
                        if (is == null) {
                            throw new Exception("Unable to open input stream for URI: " + sourceUri);
                        }
                        bitmap = BitmapFactory.decodeStream(is, null, opts);
                    } catch (Exception decodeEx) {
                        // propagate so we catch below
                        throw decodeEx;
                    }

                    if (bitmap == null) {
                        throw new Exception("Unable to decode bitmap from URI: " + sourceUri);
                    }

                    // Detect faces and build the HVFaceObj list
                    List<Integer> hvFaceObj = Utils.getHVFaceObj(MLKitFaceHelper.get().processImage(bitmap), bitmap);

                    // Crop the face
                    Bitmap cropped = FileHelper.getCroppedFaceFromBitmap(bitmap, hvFaceObj, new HVFaceConfig());

                    if (cropped == null) {
                        throw new Exception("Cropped bitmap was null");
                    }

                    // Save cropped image to MediaStore under Documents/images/HyperKYC_Crops/
                    String cropFileName = info.displayName;
                    // dotPos > 0 keeps a leading-dot name whole. For example, "id.photo.png"
                    // becomes "id.photo_face.jpg" and ".png" becomes ".png_face.jpg".
                    int dotPos = cropFileName.lastIndexOf('.');
                    if (dotPos > 0) cropFileName = cropFileName.substring(0, dotPos);
                    cropFileName += "_face.jpg";

                    saveBitmapToMediaStore(cropped, cropFileName, 90);

                    // Extract face coordinates; missing entries default to 0
                    double faceX = hvFaceObj.size() > 0 ? hvFaceObj.get(0) : 0.0;
                    // hvFaceObj holds Integers, so every coordinate is a whole number. For
                    // example, 120 is written as 120.00000000000000000 by the %.17f format.
                    double faceY = hvFaceObj.size() > 1 ? hvFaceObj.get(1) : 0.0;
                    double faceWidth = hvFaceObj.size() > 2 ? hvFaceObj.get(2) : 0.0;
                    double faceHeight = hvFaceObj.size() > 3 ? hvFaceObj.get(3) : 0.0;
                    double confidence = 1.0; // fixed confidence value

                    // Format coordinates with 17 decimal places
                    String csvLine = String.format(Locale.US,
                            "%s,%.17f,%.17f,%.17f,%.17f,%.1f,%s\n",
                            info.displayName, faceX, faceY, faceWidth, faceHeight, confidence, cropFileName);

                    // Append to CSV safely
                    synchronized (csvLock) {
                        // Rows land in finish order, not name order. The header row stays first
                        // because it is appended before any task is submitted.
                        csvBuilder.append(csvLine);
                    }

                    // Update counters and callback
                    synchronized (successCount) {
                        successCount[0]++;
                    }

                    if (callback != null) {
                        // This is a bare name, not the MediaStore location the crop was written
                        // to.
                        File croppedFile = new File(cropFileName);
                        // processedIndex + 1 is the image's place in the name-sorted list, not how
                        // many have finished. Tasks run in parallel, so these callbacks can arrive
                        // out of order and always come from pool threads.
                        callback.onProgress(processedIndex + 1, total, info.displayName);
                        // notify UI that this file was processed (using the original file name)
                        callback.onFileProcessed(originalFile, croppedFile);
                    }

                    // Recycling happens only on the success path, after the callbacks. When an
                    // earlier step throws, the bitmaps are left to the garbage collector.
                    try {
                        bitmap.recycle();
                    } catch (Throwable ignored) {
                    }
                    try {
                        cropped.recycle();
                    } catch (Throwable ignored) {
                    }

                } catch (Exception e) {
                    // Collect failure but do not stop others
                    File orig = new File(info.displayName);
                    // This lock also guards failedFiles, which is a plain ArrayList shared by all
                    // tasks.
                    synchronized (failCount) {
                        failCount[0]++;
                        failedFiles.add(orig);
                    }
                    if (callback != null) callback.onError(orig, e);
                    // onProgress is not called for failures.
                    return null;
                }

                return null;
            };

            futures.add(executor.submit(task));
        }

        // Wait for completion of all tasks in a background thread so the UI thread is not blocked
        executor.submit(() -> {
            // Wait for every task to finish
            for (Future<Void> f : futures) {
                try {
                    // A task cancelled by shutdownNow makes get throw. It is skipped so the CSV is
                    // still written from the rows collected.
                    f.get();
                } catch (Exception e) {
                    // ignore here; errors already reported
                }
            }

            // Save final CSV
            try {
                StringBuilder out;
                synchronized (csvLock) {
                    out = csvBuilder;
                }
                String csvName = "face_coordinates.csv";
                // Each run inserts a new MediaStore entry rather than updating an earlier CSV.
                saveCsvToMediaStore(csvName, out.toString());
            } catch (Exception e) {
                // CSV save failures are reported through onError
                if (callback != null) callback.onError(new File("face_coordinates.csv"), e);
            }

            // This runs even when the CSV save failed, and it is called from a pool thread.
            if (callback != null) callback.onCompleted(successCount[0], failCount[0], failedFiles);
        });

        return futures;
    }

    /**
     * Stop background processing immediately.
     */
    public void shutdown() {
        // shutdownNow drops tasks still queued, including the completion task, so onCompleted may
        // never fire after this call.
        executor.shutdownNow();
    }

    /* ----------------------- Helper data and methods -------------------------*/

    static class ImageInfo {
        Uri uri;
        String displayName;
        long id;

        ImageInfo(Uri u, String name, long id) {
            this.uri = u;
            this.displayName = name;
            this.id = id;
        }
    }

    /**
     * Query MediaStore for image files under the Documents/images/ directory
     */
    private List<ImageInfo> queryImages() {
        List<ImageInfo> list = new ArrayList<>();

        // The Files collection is queried so the path filter applies to every media type. Images
        // are picked out by extension below.
        Uri collection = android.provider.MediaStore.Files.getContentUri("external");

        String[] projection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new String[]{
                android.provider.MediaStore.Files.FileColumns._ID,
                android.provider.MediaStore.Files.FileColumns.DISPLAY_NAME,
                android.provider.MediaStore.Files.FileColumns.RELATIVE_PATH,
                android.provider.MediaStore.Files.FileColumns.DATA
        } : new String[]{
                android.provider.MediaStore.Files.FileColumns._ID,
                android.provider.MediaStore.Files.FileColumns.DISPLAY_NAME,
                android.provider.MediaStore.Files.FileColumns.DATA
        };

        String selection;
        String[] selectionArgs;

        // RELATIVE_PATH exists only from Q on. Older versions match on the absolute DATA path
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            selection = android.provider.MediaStore.Files.FileColumns.RELATIVE_PATH + " LIKE ? AND "
                    + android.provider.MediaStore.Files.FileColumns.RELATIVE_PATH + " NOT LIKE ?";
            selectionArgs = new String[]{Environment.DIRECTORY_DOCUMENTS + "/images/%",
                    Environment.DIRECTORY_DOCUMENTS + "/images/HyperKYC_Crops/%"};
        } else {
            // For older versions, use DATA column
            String imagesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/images/";
            selection = android.provider.MediaStore.Files.FileColumns.DATA + " LIKE ?";
            selectionArgs = new String[]{imagesPath + "%"};
        }

        String sortOrder = android.provider.MediaStore.Files.FileColumns.DISPLAY_NAME + " ASC";

        try (Cursor cursor = context.getContentResolver().query(collection, projection, selection, selectionArgs, sortOrder)) {
            if (cursor != null) {
                int idCol = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Files.FileColumns._ID);
                int nameCol = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Files.FileColumns.DISPLAY_NAME);

                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idCol);
                    String display = cursor.getString(nameCol);

                    // Only process image files (check extension)
                    String lower = display.toLowerCase();
                    // The match is case-insensitive, so "photo.JPG" is kept.
                    if (!(lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".webp"))) {
                        continue;
                    }

                    // The item URI is built on the same Files collection that was queried.
                    Uri contentUri = ContentUris.withAppendedId(collection, id);
                    list.add(new ImageInfo(contentUri, display, id));
                }
            }
        } catch (Exception e) {
            // Swallow here; return what we have.
        }

        // If the query fails partway, the rows read so far are still returned.
        return list;
    }

    /**
     * Save bitmap to MediaStore under Documents/images/HyperKYC_Crops/ as JPEG
     */
    private void saveBitmapToMediaStore(Bitmap bitmap, String displayName, int quality) throws Exception {
        ContentValues values = new ContentValues();
        values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

        // Before Q no folder is set, so the crop goes to the collection's default location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/images/HyperKYC_Crops");
        }

        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Uri uri = context.getContentResolver().insert(collection, values);
        if (uri == null) throw new Exception("MediaStore insert returned null for file: " + displayName);

        try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {
            if (os == null) throw new Exception("Unable to open output stream for uri: " + uri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            os.flush();
        }
    }

    /**
     * Save CSV content to MediaStore as a new entry
     */
    private void saveCsvToMediaStore(String displayName, String content) throws Exception {
        // On Q+, the CSV is written into Documents/images/HyperKYC_Crops/ so it lives with crops
        ContentValues values = new ContentValues();
        values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "text/csv");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/images/HyperKYC_Crops");
        }

        // The CSV uses the Files collection because it is not an image.
        Uri collection = android.provider.MediaStore.Files.getContentUri("external");

        Uri uri = context.getContentResolver().insert(collection, values);
        if (uri == null) throw new Exception("MediaStore insert returned null for CSV file: " + displayName);

        try (java.io.OutputStream os = context.getContentResolver().openOutputStream(uri)) {
            if (os == null) throw new Exception("Unable to open output stream for CSV uri: " + uri);
            os.write(content.getBytes("UTF-8"));
            os.flush();
        }
    }
}
