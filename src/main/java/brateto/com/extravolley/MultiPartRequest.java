/*
 * Builds a Volley POST whose body is a multipart form: each non-null bitmap becomes a PNG file
 * part and each string becomes a UTF-8 text part. The whole entity is assembled in the
 * constructor, so the bitmaps are encoded and recycled before the request is queued.
 * getBodyContentType and getBody give Volley the entity's header and bytes, and the reply is
 * decoded as text with the charset from its headers and handed to the caller's listener.
 */
package brateto.com.extravolley;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultiPartRequest extends Request<String> {
    /**
     * nCalls is static, so shared by every instance, and each constructor resets it; mThis is the
     * request itself.
     */
    private MultiPartRequest mThis = null;
    private static int nCalls = 0;
    private static Response.ErrorListener errorListener=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("error",error.toString());
        }
    };
    /**
     * Per-attempt timeout in milliseconds; with one retry and the default backoff multiplier of
     * 1.0, the retry gets 2000 + 2000 × 1.0 = 4000 ms.
     */
    private final int MY_SOCKET_TIMEOUT_MS = 2000;
    /**
     * Built once and read by both getBodyContentType and getBody, so the header and the body share
     * one boundary.
     */
    MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
    private Response.Listener<String> mListener;
    private Map<String, String> mStringParam;
    private Map<String, Bitmap> mBitmapParam;

    public MultiPartRequest(String url, Map<String, String> strParams,Map<String, Bitmap> bmpParams,
                            Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        nCalls = 0;
        mThis = this;
        mListener = listener;
        mStringParam=strParams;
        mBitmapParam=bmpParams;
        // Runs after both maps are stored because it reads them; a null map throws
        // NullPointerException here, so pass an empty map when there is nothing of that kind.
        buildMultipartEntity();
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private void buildMultipartEntity() {

        // Image parts go in before the text parts, each named after its key with ".png" as the
        // file name suffix; null bitmaps are skipped.
        for (String key : mBitmapParam.keySet() ) {
              Bitmap bitmap = mBitmapParam.get(key);
                if(bitmap!=null){
                ByteArrayBody bab = null;
                ByteArrayOutputStream bos=new ByteArrayOutputStream();
                bos= GetImageFile(bitmap);
                bitmap.recycle();
                if(bos!=null){
                        try {
                            byte[] data = bos.toByteArray();
                            bab = new ByteArrayBody(data, "image/png", key+".png");
                            bos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        entity.addPart(key, bab);
                    }
            }
        }


        try {

            for (String key : mStringParam.keySet() ) {
                entity.addPart(key,new StringBody(mStringParam.get(key), Charset.forName("UTF-8")));
            }

        } catch (UnsupportedEncodingException e) {
            VolleyLog.e("UnsupportedEncodingException");
        }
    }

    @Override
    public String getBodyContentType() {
        // The value carries the boundary the entity generated, which the server needs to split the
        // parts.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole body is buffered in memory; if writing fails, the bytes written so far are
        // returned.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset falls back to ISO-8859-1 when the Content-Type header names no charset.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(jsonString,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }

    /**
     * Returns null for a null bitmap, otherwise the PNG bytes; the quality of 50 has no effect
     * because PNG is lossless. The bitmap is recycled here, so callers cannot draw it afterwards.
     */
    private ByteArrayOutputStream GetImageFile(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        if (bitmap == null) {
            byteArrayBitmapStream = null;
        } else {
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, byteArrayBitmapStream);
            bitmap.recycle();
        }
        return byteArrayBitmapStream;
    }
}
