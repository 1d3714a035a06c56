/*
 * Builds a multipart POST from one UploadAlbumBean and sends it off the UI thread. doInBackground
 * turns each image path into a compressed, rotation-corrected stream part, adds the demand,
 * worker, seller and product text fields, and hands the entity to uploadFile. uploadFile returns
 * the response body only for HTTP 200 and null otherwise, and doInBackground passes that result
 * on. The static image helpers can be used on their own. getStatus and getStatusMsg read the JSON
 * string that uploadFile returns.
 */
package com.velvirex.buyer.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import com.velvirex.buyer.entity.UploadAlbumBean;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;

import la.velvirex.baibulibrary.util.FileUtil;
import la.velvirex.baibulibrary.util.ImageUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FileUploadAsyncTask extends AsyncTask<UploadAlbumBean, Integer, String> {
    /**
     * Endpoint that every doInBackground call posts to; uploadFile itself accepts any URL.
     */
    private String url = "http://shop.example/app/addBuyerDemandReply";

    @Override
    protected String doInBackground(UploadAlbumBean... params) {
        // Stays null when building the entity throws, for example when no bean is passed, so the
        // caller sees the same null as for a failed request.
        String result = null;
        try {
            UploadAlbumBean uploadAlbumBean = params[0];
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            Charset UTF8 = Charset.forName("UTF-8");
            // Each image becomes its own part, and every part uses the field name "files", so
            // three paths give three parts in list order.
            for (String filePath : uploadAlbumBean.getImagesList()) {
                InputStreamBody inputStreamBody = getInputBody(filePath);
                reqEntity.addPart("files", inputStreamBody);
            }
            // The numeric ids become text by string concatenation. All text parts are encoded as
            // UTF-8, so non-ASCII seller and product names keep their characters.
            reqEntity.addPart("buyerDemandId", new StringBody("" + uploadAlbumBean.getDemandId(), UTF8));
            reqEntity.addPart("workerId", new StringBody("" + uploadAlbumBean.getWorkerId(), UTF8));
            reqEntity.addPart("sellerName", new StringBody(uploadAlbumBean.getSellerName(), UTF8));
            reqEntity.addPart("sellerAddress", new StringBody(uploadAlbumBean.getSellerAddress(), UTF8));
            reqEntity.addPart("sellerTel", new StringBody(uploadAlbumBean.getSellerTel(), UTF8));
            reqEntity.addPart("productName", new StringBody(uploadAlbumBean.getProductName(), UTF8));
            reqEntity.addPart("productPrice", new StringBody(uploadAlbumBean.getProductPrice(), UTF8));



            result = uploadFile(url, reqEntity);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

    }

    /**
     * Opens a new client for each call, with a 30-second connect timeout and a two-minute read
     * timeout, posts reqEntity and returns the body as a string only for HTTP 200. Any other
     * status or any exception gives null. The finally block shuts the connection manager down on
     * every path, so the client is never reused after return.
     */
    public static String uploadFile(String actionUrl, MultipartEntity reqEntity) {
        String result = null;
        HttpResponse response = null;
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(org.apache.http.params.CoreProtocolPNames.PROTOCOL_VERSION,
                HttpVersion.HTTP_1_1);
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 2 * 60 * 1000);
        HttpPost request = new HttpPost(actionUrl);
        request.setEntity(reqEntity);
        try {
            response = httpClient.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(response.getEntity());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpClient != null && httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return result;
    }


    /**
     * Compresses the image with getCompressImage2 and rotates it when ImageUtil reports a non-zero
     * degree for the path. It then converts the bitmap to a stream and names the part after the
     * file's last path segment. Unlike getInputStreamBody, it has no platform-version branch.
     */
    private InputStreamBody getInputBody(String filePath) {
        Bitmap bitmap = FileUtil.getCompressImage2(filePath);
        int rotate = ImageUtil.getBitmapDegree(filePath);
        if (rotate != 0) {
            bitmap = ImageUtil.rotateBitmapByDegree(bitmap, rotate);
        }
        InputStream in = FileUtil.Bitmap2InputStream(bitmap);
        File file = new File(filePath);

        InputStreamBody inputStreamBody = new InputStreamBody(in, file.getName());
        // The bitmap is recycled only after the stream has been made from it; the part holds the
        // stream, not the bitmap.
        if(bitmap != null) {
            bitmap.recycle();
        }
        return inputStreamBody;
    }

    /**
     * Returns only the processed image stream, with no file name. Devices at ICE_CREAM_SANDWICH or
     * newer use getCompressImage2, and older ones use getCompressImage.
     */
    public static InputStream getInputStream(String filePath) {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            bitmap = FileUtil.getCompressImage2(filePath);
            Logger.i(filePath);
        }  else {
            bitmap = FileUtil.getCompressImage(filePath);
        }
        int rotate = ImageUtil.getBitmapDegree(filePath);
        if (rotate != 0) {
            bitmap = ImageUtil.rotateBitmapByDegree(bitmap, rotate);
        }
        InputStream in = FileUtil.Bitmap2InputStream(bitmap);
        if (bitmap != null) {
            bitmap.recycle();
        }
        return in;
    }

    /**
     * Static counterpart of getInputBody with the same version branch as getInputStream, for
     * callers that build their own multipart entity.
     */
    public static InputStreamBody getInputStreamBody(String filePath) {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            bitmap = FileUtil.getCompressImage2(filePath);
            Logger.i(filePath);
        }  else {
            bitmap = FileUtil.getCompressImage(filePath);
        }
        int rotate = ImageUtil.getBitmapDegree(filePath);
        if (rotate != 0) {
            bitmap = ImageUtil.rotateBitmapByDegree(bitmap, rotate);
        }
        InputStream in = FileUtil.Bitmap2InputStream(bitmap);
        File file = new File(filePath);
        InputStreamBody inputStreamBody = new InputStreamBody(in, file.getName());
        if (bitmap != null) {
            bitmap.recycle();
        }
        return inputStreamBody;
    }


    /**
     * Reads the boolean "status" field. A null or non-JSON string, a missing key or a value that
     * cannot be read as a boolean all give false.
     */
    public boolean getStatus(String rs) {
        boolean result = false;
        try {
            Logger.i(rs);
            JSONObject jsonObject = new JSONObject(rs);
            result = jsonObject.getBoolean("status");
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns the "msg" field. When parsing fails or the key is missing, it falls back to the
     * fixed server-error text, so callers always get a non-null message.
     */
    public String getStatusMsg(String rs) {
        String result = "服务端异常";
        try {
            JSONObject jsonObject = new JSONObject(rs);
            result = jsonObject.getString("msg");
        } catch (Exception e) {
        }
        return result;
    }

}
