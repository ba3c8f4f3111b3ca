/*
 * Turns picked images, a video time range or a GIF into a list of frame items, and encodes such a
 * list back into an animated GIF file. Each public decode or encode call starts an AsyncTask. On
 * the UI thread the task locks screen rotation and shows a progress dialog with a Cancel button.
 * It does the work in the background, then unlocks rotation and reports to a listener. Every frame
 * goes through createItem, which stores a copy resized to the shared options' width and height in
 * a new .tmp file. Decode tasks append to one list held by the decoder and hand back that whole
 * list, so repeated decodes on one instance accumulate frames.
 */
package com.selrino.gifmaker.Classes;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.yourelink.yellibbaselibrary.YELBitmap;
import com.yourelink.yellibbaselibrary.YELTools;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import static com.selrino.gifmaker.Classes.CCommons.getDirectoryName;
import static com.selrino.gifmaker.Classes.CCommons.getOptions;
import static com.selrino.gifmaker.Classes.CTools.getNextFileName;
import static com.selrino.gifmaker.Classes.CTools.getPath;
import static com.selrino.gifmaker.Classes.CTools.toFilename;

public class CDecoder {
    /**
     * Set only by the decoding constructor. The decode tasks call it directly, so decodeImages,
     * decodeVideos and decodeGIF need an instance built with this constructor.
     */
    private OnDecoderResponse mOnDecoderResponse;
    /**
     * Frames gathered by every decode task run on this instance. It is never cleared here, and the
     * list itself is what OnSuccess receives. Only the decoding constructor creates it.
     */
    private ArrayList<CItem> mData;
    /**
     * Set only by the encoding constructor. encodeGIF checks it for null only in the empty-list
     * case.
     */
    private  OnEncodeGIFResponse mOnEncodeGIFResponse;

    public CDecoder(OnDecoderResponse pOnDecoderResponse) {
        mOnDecoderResponse =  pOnDecoderResponse;
        mData = new ArrayList<>();
    }

    public CDecoder(OnEncodeGIFResponse pOnEncodeGIFResponse)
    {
        mOnEncodeGIFResponse = pOnEncodeGIFResponse;
    }
    /**
     * Keeps the picked file as the item's source and writes a working copy, scaled to the options'
     * width and height, into a fresh .tmp file in the app directory. The name is normalised
     * through toFilename and parsed as a URI so that only its path part names the file.
     */
    private CItem createItem(Context pContext, String pFilename)
    {
        String filename = CTools.toFilename(pFilename);
        File file = new File(Uri.parse(filename).getPath());
        File tempFile = getNextFileName(pContext, getDirectoryName(), null, ".tmp");
        Bitmap b = CTools.smartResizeBitmap(YELBitmap.getResizedBitmap(file.getAbsolutePath(), getOptions().width, getOptions().height), getOptions().width, getOptions().height);
        YELBitmap.saveBitmap(pContext, b, YELTools.FileToUri(tempFile));
        return new CItem(file, tempFile);
    }

    /**
     * Used for frames that exist only in memory. The full bitmap is first saved to one .tmp file,
     * which becomes the item's source; it is then reloaded at the options' size and saved again as
     * the working copy. Because pBitmap is reassigned, only the resized bitmap is recycled here,
     * and the caller still frees the one it passed in.
     */
    private CItem createItem(Context pContext, Bitmap pBitmap)
    {
        File file = getNextFileName(pContext, getDirectoryName(), null, ".tmp");
        File tempFile = getNextFileName(pContext, getDirectoryName(), null, ".tmp");
        YELBitmap.saveBitmap(pContext, pBitmap, YELTools.FileToUri(file));
        pBitmap = CTools.smartResizeBitmap(YELBitmap.getResizedBitmap(file.getAbsolutePath(), getOptions().width, getOptions().height), getOptions().width, getOptions().height);
        YELBitmap.saveBitmap(pContext, pBitmap, YELTools.FileToUri(tempFile));
        if(pBitmap != null && !pBitmap.isRecycled())
            pBitmap.recycle();
        return new CItem(file, tempFile);
    }

    /**
     * Resolves the file chosen by a picker intent. Below API 19 the MediaStore DATA column gives
     * the path directly. From API 19 the URI grants carried in the intent flags are made
     * persistent, and the path comes from getPath on the URI.
     */
    public static File getFile(Context pContext, Intent pIntent)
    {
        File file;
        Uri selectedImage = pIntent.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = pContext.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);

        if (Build.VERSION.SDK_INT < 19)
        {
            Uri filename = Uri.parse(picturePath);
            file  = new File(filename.getPath());
        }
        else
        {
            Uri filename = pIntent.getData();
            // Only the read and write grant bits are kept from the intent flags, because
            // takePersistableUriPermission takes just those bits.
            final int takeFlags = pIntent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            pContext.getContentResolver().takePersistableUriPermission(filename, takeFlags);

            file  = new File(getPath(pContext, filename));
        }
        return file;
    }

    /**
     * Loads synchronously through Universal Image Loader on the calling thread. It applies EXIF
     * orientation and decodes to RGB_565, which uses 2 bytes per pixel and has no alpha. pContext
     * is not used.
     */
    private static Bitmap getBitmap(Context pContext, ImageLoader pImageLoader, String pFilename)
    {
        DisplayImageOptions options = new DisplayImageOptions.Builder().considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).build();
        return pImageLoader.loadImageSync(pFilename, options);
    }

    /**
     * An empty list fails at once with a message, and only when an encode listener is set.
     * Otherwise encoding runs in the background and the result reaches the listener. The items are
     * read, not modified.
     */
    public void encodeGIF(Context pContext, ArrayList<CItem> pData)
    {
        if(pData.isEmpty())
        {
            if(mOnEncodeGIFResponse != null)
                mOnEncodeGIFResponse.OnFailed("There are no frames found.");
        }
        else
        {
            CEncodeGIF  loader = new CEncodeGIF(pContext, pData);
            loader.execute();
        }
    }

    public void decodeImages(Context pContext, Intent pIntent)
    {
        CLoadImages imageLoader = new CLoadImages(pContext, pIntent);
        imageLoader.execute();
    }

    /**
     * pStartInMilli and pEndInMilli bound the sampled range in milliseconds. A range of zero or
     * less adds no frames.
     */
    public void decodeVideos(Context pContext, Intent pIntent, int pStartInMilli, int pEndInMilli)
    {
        CLoadVideo videoLoader = new CLoadVideo(pContext, pIntent, pStartInMilli, pEndInMilli);
        videoLoader.execute();
    }

    public void decodeGIF(Context pContext, Intent pIntent)
    {
        CLoadGIF    gifLoader = new CLoadGIF(pContext, pIntent);
        gifLoader.execute();
    }

    /**
     * Samples one frame per second from the chosen video between the start and end times and
     * reports them with a delay of 100.
     */
    private class CLoadVideo extends AsyncTask<String, String, String> {
        Context context;
        ProgressDialog progressDialog;
        /**
         * Cleared by the dialog's Cancel button on the UI thread and checked once per frame in
         * doInBackground.
         */
        boolean running;
        Intent  intent;
        int startInMilli;
        int endInMilli;

        public CLoadVideo(Context pContext, Intent pIntent, int pStartInMilli, int pEndInMilli)
        {
            running = true;
            context = pContext;
            intent = pIntent;
            startInMilli = pStartInMilli;
            endInMilli = pEndInMilli;
        }

        @Override
        protected void onPreExecute()
        {
            CTools.lockScreenRotation(context);

            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Decoding video");
            progressDialog.setMessage("Please wait, this might take a while depending on the size of your video.");
            // Back-button dismissal is blocked, so the Cancel button is the only way to stop the
            // work; it flags the loop to stop before its next frame.
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    publishProgress("Cancelling...");
                    running = false;
                }
            });

            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... message)
        {
            String result = null;
            Uri videoFilename = intent.getData();
            int counter = 0;

            try
            {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(context, Uri.parse(CTools.getPath(context, videoFilename)));

                // Example: with start 2000 and end 5000, duration is 3000 and i takes 0, 1000 and
                // 2000. Frames are therefore taken at 2,000,000, 3,000,000 and 4,000,000
                // microseconds, while the progress total shows 3000/1000+1 = 4.
                int duration = endInMilli - startInMilli;
                int millisPerFrame = 1000;
                for(int i = 0; i < duration; i += millisPerFrame)
                {
                    // Cancelling returns null, so onPostExecute reports any frames taken so far as
                    // a success, or a failure if there are none.
                    if(!running)
                        return null;

                    counter++;
                    // frame time is in microseconds
                    Bitmap b = retriever.getFrameAtTime((startInMilli * 1000L)+ i * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                    publishProgress("Loading frame " + counter + " of " + ((duration/millisPerFrame)+1));
                    // getFrameAtTime returns null when it finds no frame. Such steps are skipped
                    // and do not count as failures.
                    if(b != null)
                    {
                        // createItem has already written the frame to disk, so the bitmap is freed
                        // right after.
                        mData.add(createItem(context, b));
                        if(!b.isRecycled())
                            b.recycle();
                    }
                }
                retriever.release();
            }
            catch(Exception ex)
            {
                // Any failure, including a data source that cannot be opened, becomes the message
                // passed to OnFailed. Frames added before the failure stay in mData.
                result = ex.getMessage();
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(String... progress)
        {
            if(progressDialog != null)
            {
                progressDialog.setMessage(progress[0]);
            }
        }

        @Override
        protected void onPostExecute(String pResult)
        {
            CTools.unlockScreenRotation(context);
            if(progressDialog != null)
                progressDialog.dismiss();

            // A null result with no frames is taken to mean nothing was picked.
            if (pResult == null && mData.size() > 0)
                mOnDecoderResponse.OnSuccess(mData, 100);
            else
                mOnDecoderResponse.OnFailed(pResult == null?"No video selected.":pResult);
        }
    }

    /**
     * Loads every image URI returned by the multi-image picker into frame items and reports them
     * with a delay of 0.
     */
    private class CLoadImages extends AsyncTask<String, String, String> {
        Context context;
        ProgressDialog progressDialog;
        boolean running;
        Intent  intent;

        public CLoadImages(Context pContext, Intent pIntent)
        {
            running = true;
            context = pContext;
            intent = pIntent;
        }

        @Override
        protected void onPreExecute()
        {
            CTools.lockScreenRotation(context);

            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Loading images");
            progressDialog.setMessage("Please wait, this might take a while depending on the size of your image.");
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    publishProgress("Cancelling...");
                    running = false;
                }
            });

            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... message)
        {
            String result = null;

            // image URIs returned by the picker
            Parcelable[] parcelableUris = intent.getParcelableArrayExtra("nl.changer.changer.nl.polypicker.extra.selected_image_uris");
            // A missing extra array becomes the failure message.
            if (parcelableUris == null)
                result = "Parsable URI is null";
            else
            {
                // A Parcelable array cannot be cast to Uri[], so the elements are copied into a
                // typed array. arraycopy checks each element's type at run time and throws
                // ArrayStoreException for anything that is not a Uri.
                Uri[] uris = new Uri[parcelableUris.length];
                System.arraycopy(parcelableUris, 0, uris, 0, parcelableUris.length);

                if (uris != null)
                {
                    int counter = 0;
                    final int size = uris.length;

                    for (Uri uri: uris)
                    {
                        if(!running)
                            return null;
                        counter++;
                        publishProgress("Loading image " + counter + " of " + size);

                        // Only the URI's path is used, so each entry has to name a local file.
                        mData.add(createItem(context, uri.getPath()));
                    }
                }
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(String... progress)
        {
            if(progressDialog != null)
            {
                progressDialog.setMessage(progress[0]);
            }
        }

        @Override
        protected void onPostExecute(String pResult)
        {
            CTools.unlockScreenRotation(context);
            if(progressDialog != null)
                progressDialog.dismiss();

            if (pResult == null && mData.size() > 0)
                mOnDecoderResponse.OnSuccess(mData, 0);
            else
                mOnDecoderResponse.OnFailed(pResult == null?"No image selected.":pResult);
        }
    }

    /**
     * Reads the picked GIF wholly into memory, turns each decoded frame into an item, and reports
     * the delay read for the last frame handled.
     */
    @SuppressLint("NewApi")
    private class CLoadGIF extends AsyncTask<String, String, String>
    {
        Context context;
        ProgressDialog progressDialog;
        boolean running;
        Intent  intent;
        /**
         * Starts at 0 and is overwritten per frame. After the loop it holds the last frame's
         * delay, which is what OnSuccess receives.
         */
        int delay;

        public CLoadGIF(Context pContext, Intent pIntent)
        {
            delay  = 0;
            running = true;
            context = pContext;
            intent = pIntent;
        }

        @Override
        protected void onPreExecute()
        {
            CTools.lockScreenRotation(context);
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Decoding GIF");
            progressDialog.setMessage("Please wait, this might take a while depending on the size of your GIF.");
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    publishProgress("Cancelling...");
                    running = false;
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... message)
        {
            String result = null;
            int counter = 0;

            try
            {
                    File file = getFile(context, intent);
                    GifDecoder gifDecoder = new GifDecoder();

                    // The buffer is sized from the file length cast to int, so the whole file must
                    // fit in one array. A single read call is made into it.
                    byte[] bytes = new byte[(int) file.length()];
                    try
                    {
                        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                        buf.read(bytes, 0, bytes.length);
                        buf.close();
                    }
                    catch (FileNotFoundException e)
                    {
                        return e.getMessage();
                    }
                    catch (IOException e)
                    {
                        return e.getMessage();
                    }

                    gifDecoder.read(bytes);
                    int  frameCount = gifDecoder.getFrameCount();
                    // Each iteration calls advance before getNextFrame and then reads getDelay for
                    // the same index, so frames and delays are taken in step.
                    for(int idx = 0; idx < frameCount; idx++)
                    {
                        if(!running)
                            return null;

                        gifDecoder.advance();
                        counter++;
                        Bitmap bitmap = gifDecoder.getNextFrame();
                        publishProgress("Loading frame " + counter + " of " + frameCount);
                        CItem item = createItem(context, bitmap);
                        mData.add(item);

                        delay = gifDecoder.getDelay(idx);
                    }
            }
            catch(Exception ex)
            {
                result = ex.getMessage();
            }
            return  result;
        }

        @Override
        protected void onProgressUpdate(String... progress)
        {
            if(progressDialog != null)
            {
                progressDialog.setMessage(progress[0]);
            }
        }

        @Override
        protected void onPostExecute(String pResult)
        {
            CTools.unlockScreenRotation(context);
            if(progressDialog != null)
                progressDialog.dismiss();

            if(pResult == null && mData.size() > 0)
                mOnDecoderResponse.OnSuccess(mData, delay);
            else
                mOnDecoderResponse.OnFailed(pResult == null?"No GIF selected.":pResult);
        }
    }

    /**
     * Encodes the items' working copies, in list order, into an in-memory GIF, then writes it to a
     * new .tmp file whose File is passed to OnSuccess.
     */
    private class CEncodeGIF extends AsyncTask<String, String, String>
    {
        Context context;
        ProgressDialog progressDialog;
        boolean running;
        File filename;
        ImageLoader mImageLoader;
        ArrayList<CItem> data;

        public CEncodeGIF(Context pContext, ArrayList<CItem> pData)
        {
            running = true;
            context = pContext;
            data = pData;
            mImageLoader = ImageLoader.getInstance();
            // Initialises the shared ImageLoader singleton with a default configuration, which
            // loadImageSync needs before it can be used.
            mImageLoader.init(ImageLoaderConfiguration.createDefault(pContext));
        }

        @Override
        protected void onPreExecute() {
            CTools.lockScreenRotation(context);
            // The output name is picked on the UI thread before work starts, so onPostExecute can
            // hand the same File to the listener.
            filename = getNextFileName(context, getDirectoryName(), null, ".tmp");
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Encoding GIF");
            progressDialog.setMessage("Please wait, this might take a while depending on the size of your GIF.");
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    publishProgress("Cancelling...");
                    running = false;
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... message)
        {
            int counter = 0;
            byte[]  bytes = null;

            try
            {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                AnimatedGifEncoder e = new AnimatedGifEncoder();
                // Delay, repeat and quality come from the shared options; the COptions defaults
                // are 200, 0 and 50. A quality of 0 leaves the encoder's own setting unchanged.
                e.setDelay(getOptions().delay);
                e.setTransparent(-1);
                if (getOptions().quality != 0) {
                    e.setQuality(getOptions().quality);
                }
                e.setRepeat(getOptions().repeat);
                // The whole GIF is built in memory first, so nothing is written to the output file
                // on cancel or on an encoding error.
                e.start(bos);
                for (int i = 0; i < data.size(); i++) {
                    if (!running) {
                        // Returning a message rather than null sends a cancel to the listener's
                        // OnFailed.
                        return "GIF encoding cancelled.";
                    }

                    counter++;
                    publishProgress("Encoding frame " + counter + " of " + data.size());
                    // Frames are reloaded from each item's working copy, not from its source file.
                    Bitmap bitmap = getBitmap(context, mImageLoader, toFilename(data.get(i).tempFilename.getAbsolutePath()));
                    e.addFrame(bitmap);

                    if (bitmap != null && !bitmap.isRecycled())
                        bitmap.recycle();
                }
                e.finish();
                bytes = bos.toByteArray();
            }
            catch (Exception ex) {
                return ex.getMessage();
            }

            // Writing the buffered bytes is a separate step, so a write error is reported apart
            // from encoding errors.
            publishProgress("Compressing file..");
            try
            {
                FileOutputStream fos = new FileOutputStream(filename);
                fos.write(bytes);
                fos.close();
            }
            catch (Exception ex) {
                return ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress)
        {
            if(progressDialog != null)
            {
                progressDialog.setMessage(progress[0]);
            }
        }

        @Override
        protected void onPostExecute(String pResult)
        {
            CTools.unlockScreenRotation(context);
            if(progressDialog != null)
                progressDialog.dismiss();

            // A null result is the only success path. The listener is called directly, so this
            // needs an instance made with the encoding constructor.
            if(pResult == null)
                mOnEncodeGIFResponse.OnSuccess(filename);
            else
                mOnEncodeGIFResponse.OnFailed(pResult);
        }
    }

    /**
     * Receives the encoded GIF's file or an error message on the UI thread, from onPostExecute.
     */
    public interface OnEncodeGIFResponse
    {
        public void OnSuccess(File pFilename);
        public void OnFailed(String pMessage);
    }

    /**
     * OnSuccess gets the accumulated frame list and a delay: 100 after video decoding, 0 after
     * images, and the last frame's delay after a GIF. OnFailed gets the error text.
     */
    public interface OnDecoderResponse
    {
        public void OnSuccess(ArrayList<CItem> pData, int pDelay);
        public void OnFailed(String pMessage);
    }
}
