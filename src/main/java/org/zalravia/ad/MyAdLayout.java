/*
 * An ImageView that downloads one picture over HTTP on an AsyncTask. It scales the picture to
 * CommonConst.relWidth wide and a tenth of that high, and builds a copy dimmed to 60% that is
 * shown while the view is pressed. The task reports through the handler: on success the handler
 * shows the bitmap, wires the press swap and a click that opens _myad_addr_value and forwards to
 * the AdViewInterface, then calls onAdLoaded; on failure it calls onAdFailedToLoad. runnerTask is
 * created once, and an AsyncTask runs only once, so a second loadAd lands in its catch and reports
 * a failure.
 */
package org.zalravia.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.kyview.AdViewInterface;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.zalravia.conf.CommonConst;

public class MyAdLayout extends ImageView {

    private AdListener adListener;
    private ClientAsyncTask runnerTask;

    /**
     * Set by loadAd before the task starts, then read on the background thread and in error
     * messages.
     */
    private String pic_url;
    private String _myad_addr_value;
    private AdViewInterface _adViewListener;
    /**
     * Written by the background task before it sends the finish message; read only by the handler
     * and the touch listener after that message arrives.
     */
    public Bitmap bitmap;
    public Bitmap bitmap2;

    /**
     * Bound to the thread that builds this view, so ClientAsyncTask's results touch views and
     * listeners on that thread. MSG_FLAG_ONEXCEPTION means failure; MSG_FLAG_ONFINISH means the
     * bitmaps are ready.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // display failed ad according to what we can do for now.
            if (msg.what == CommonConst.MSG_FLAG_ONEXCEPTION) {
                // The failure passed to the listener carries only the URL; the HTTP status or
                // exception text is logged by the task.
                MyAdError error = new MyAdError("",
                        "Error while retrieving bitmap:" + pic_url);
                adListener.onAdFailedToLoad(MyAdLayout.this, error);
            } else if (msg.what == CommonConst.MSG_FLAG_ONFINISH) {
                // Listeners are attached only on success, so a view whose download failed never
                // opens the link.
                setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(_myad_addr_value);
                        intent.setData(content_url);
                        getContext().startActivity(intent);

                        // Forwarded after the browse intent starts; in AdRelated this feeds the
                        // click counter.
                        _adViewListener.onClickAd();
                    }
                });

                setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            setImageBitmap(bitmap2);

                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            setImageBitmap(bitmap);
                        }
                        // Returning false keeps the click listener above working.
                        return false;
                    }

                });
                // The bitmap is set before onAdLoaded, so the listener sees the view already
                // showing the image.
                setImageBitmap(bitmap);
                adListener.onAdLoaded(MyAdLayout.this);
            }
        }
    };

    class ClientAsyncTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            // The argument is the user-agent string. The client is closed in the outer finally on
            // every path.
            AndroidHttpClient client = AndroidHttpClient
                    .newInstance("Android123");
            HttpGet getRequest = new HttpGet(pic_url);
            try {
                HttpResponse response = client.execute(getRequest);
                final int statusCode = response.getStatusLine()
                        .getStatusCode();
                // A non-200 status reports failure and returns early; the finally block still
                // closes the client.
                if (statusCode != HttpStatus.SC_OK) {
                    String errorS = "Error " + statusCode
                            + " while retrieving bitmap from "
                            + pic_url;
                    Log.e("lzkjApp", errorS);
                    Message msg = new Message();
                    msg.what = CommonConst.MSG_FLAG_ONEXCEPTION;
                    handler.sendMessage(msg);
                    return null;
                }
                final HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream inputStream = null;
                    try {
                        inputStream = entity.getContent();

                        // decodeStream returns null for data it cannot decode; getWidth then
                        // throws, and the outer catch reports a failure.
                        Bitmap bitmap = BitmapFactory
                                .decodeStream(inputStream);
                        /* bigger bitmap */
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();

                        int imageSize = 10;
                        // Worked example with relWidth 480 and a 320×50 source: newImageHeight is
                        // 48, scaleHeight 0.96 and scaleWidth 1.5, giving a 480×48 bitmap. Integer
                        // division truncates, so relWidth 485 also gives 48.
                        int newImageHeight = (CommonConst.relWidth) / imageSize;
                        float scaleHeight = ((float) newImageHeight) / height;
                        float scaleWidth = ((float) CommonConst.relWidth) / width;
                        Matrix matrix = new Matrix();
                        //取得想要缩放的matrix参数
                        matrix.postScale(scaleWidth, scaleHeight);
                        //得到新的图片
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                        MyAdLayout.this.bitmap = bitmap;
                        // darker copy shown while the ad is pressed
                        int myad_w = CommonConst.relWidth;
                        // This equals newImageHeight, except that float rounding can make the
                        // truncating cast one pixel smaller.
                        int myad_h = (int) (height * scaleHeight);
                        Bitmap bitmap2 = Bitmap.createBitmap(myad_w, myad_h, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap2);
                        Paint paint = new Paint();
                        ColorMatrix cm = new ColorMatrix();
                        float colorRate = 0.60f; // 60%
                        cm.reset();
                        // Scales red, green, blue and alpha each by 0.6, so the pressed copy is
                        // both darker and more transparent.
                        cm.setScale(colorRate, colorRate, colorRate, colorRate);
                        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
                        paint.setColorFilter(f);
                        canvas.drawBitmap(bitmap, 0, 0, paint);
                        MyAdLayout.this.bitmap2 = bitmap2;
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        // Runs after the stream is closed, releasing the rest of the response even
                        // when decoding threw.
                        entity.consumeContent();
                    }
                }
            } catch (Exception e) {
                // Could provide a more explicit error message for
                // IOException
                getRequest.abort();
                String errorS = "Error while retrieving bitmap:" + pic_url + e.toString();
                Message msg = new Message();
                msg.what = CommonConst.MSG_FLAG_ONEXCEPTION;
                handler.sendMessage(msg);
                Log.e("lzkjApp", errorS);
                return null;
            } finally {
                if (client != null) {
                    client.close();
                }
            }

            // Reached only when the status was 200 and no exception was thrown.
            Message msg = new Message();
            msg.what = CommonConst.MSG_FLAG_ONFINISH;
            handler.sendMessage(msg);
            return null;
        }

    }

    /**
     * Takes two listeners: the AdListener receives load results, and the AdViewInterface receives
     * clicks. AdRelated passes itself for both.
     */
    public MyAdLayout(Activity activity, AdListener adRelatedListener, String myad_addr_value, AdViewInterface adViewListener) {
        super(activity);
        _adViewListener = adViewListener;
        adListener = adRelatedListener;
        _myad_addr_value = myad_addr_value;
    }

    /**
     * Must be called on the thread that owns the handler, which is normally the UI thread that
     * built the view. A failure to start the task is reported synchronously on the caller's
     * thread, not through the handler.
     */
    public void loadAd(String myad_pic_addr_value) {
        pic_url = myad_pic_addr_value;
        if (runnerTask == null) {
            runnerTask = new ClientAsyncTask();
        }

        try {
            runnerTask.execute();
        } catch (Exception ex) {
            //Failed to load ad, issue callback
            Log.e("lzkjApp", ex.toString());
            MyAdError error = new MyAdError("", "Error while retrieving bitmap:"
                    + pic_url + ex.toString());
            adListener.onAdFailedToLoad(MyAdLayout.this, error);
        }
    }


    /**
     * Replaces the load listener. It applies to any result handled after this call, including one
     * already in flight.
     */
    public void setListener(AdListener object) {
        adListener = object;

    }

}
