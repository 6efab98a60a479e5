/*
 * Lets the user load a face photo, styles it with bundled asset images and shows the results
 * together as a grid. A photo saved earlier at AppConst.DEFAULT_IMAGE_PATH is reused. Otherwise
 * the content picker or camera is launched, and onActivityResult decodes and scales the result.
 * checkInputBitmap keeps the photo only when FaceNN finds a face; otherwise it asks again. Swiping
 * the image view moves menuID, and changeMenuItem picks a style asset and starts a worker thread
 * running generateArt, which posts progress and the grid back through runOnUiThread while
 * isProcessing limits work to one run at a time. Interstitial ads and a subscription dialog appear
 * unless Session.SUB_MONTH_ACTIVE is set, and checkSubscriptions derives that flag from purchase
 * times stored in the default SharedPreferences.
 */
package com.altarel.aiportrait;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.payment.api.NativeBillingClientManager;
import com.payment.api.OnPurchaseCallBack;
import com.pixeleyes.faceswap.IFaceSwapper;
import com.altarel.aiportrait.api.FaceNN;
import com.altarel.aiportrait.consts.AppConst;
import com.altarel.aiportrait.consts.Session;
import com.altarel.aiportrait.utils.ActionUtils;
import com.altarel.aiportrait.utils.BitmapCustomUtils;
import com.altarel.aiportrait.utils.DeepFakeUtil;
import com.altarel.aiportrait.view.CircleProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

public class ArtActivity extends Activity {
    private static final String TAG = "ArtActivity";
    static {
        // Loads the OpenCV native libraries when the class is first loaded, before any Mat or
        // org.opencv.android.Utils call in this class can run.
        OpenCVLoader.initDebug();
    }
    // 256 = pick image from content, 258 = capture with camera
    public static int INPUT_SOURCE = 258;
    private View progressDialog;
    private CircleProgressBar progressBar;
    /**
     * Set true by changeMenuItem before the worker starts and cleared by generateArt on success or
     * failure; while it is true, swipes are ignored.
     */
    private boolean isProcessing = false;
    private ImageView imgOutput;
    /**
     * Asset path of the chosen style image, in the form directory/index.png, rebuilt on every
     * swipe.
     */
    private String path;
    /**
     * Style image loaded from assets for the current menu entry; generateArt reads it on the
     * worker thread.
     */
    private Bitmap sourceBitmap;
    /**
     * The user's face photo, already scaled and checked for a face before it is kept and saved.
     */
    private Bitmap targetBitmap;
    /**
     * Latest result shown in imgOutput; saveBitmap refuses to continue while it is null.
     */
    private Bitmap bitmap;
    /**
     * Current style index within the category, moved by one per swipe and wrapped into range by
     * changeMenuItem.
     */
    private int menuID=0;
    private FaceNN faceNN;
    private InterstitialAd interstitial;
    /**
     * Counts finished generations for non-subscribers only; checkUsage resets it to 0 each time it
     * reaches 3.
     */
    private int usageCounter =0;

    /**
     * The listener shows the interstitial as soon as a load completes, so every later showAd call
     * leads to a display once the ad arrives. The first load is requested only while
     * Session.SUB_MONTH_ACTIVE is false, and it reads that flag before prepareSubs has checked
     * stored purchases.
     */
    public void prepareAD() {
        try {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    interstitial.show();
                }
            });

            if(!Session.SUB_MONTH_ACTIVE)
                showAd();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Only requests a load; the display happens in the onAdLoaded listener set in prepareAD. If
     * prepareAD has not run, interstitial is null and the exception is caught and logged.
     */
    public void showAd() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }
    /**
     * Binds views and buttons, shows the one-time wizard, creates FaceNN and then calls
     * checkInputSource. FaceNN is initialised before checkInputSource because a returned photo
     * reaches checkFace through onActivityResult.
     */
    private void prepare() {
        try {
            imgOutput=findViewById(R.id.img_output);
            findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveBitmap();
                }
            });
            findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    back();
                }
            });

            progressDialog=findViewById(R.id.progressDialog);
            progressBar=findViewById(R.id.circleProgressBar);
            wizardDialog=findViewById(R.id.wizardDialog);
            final SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(this);
            // PHWIZARD defaults to true, so the wizard shows on every launch until wizardNot
            // stores false; wizardOk only hides it for this session.
            if(prefs.getBoolean("PHWIZARD",true)){
                wizardDialog.setVisibility(View.VISIBLE);
            }
            findViewById(R.id.wizardOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    wizardDialog.setVisibility(View.GONE);
                }
            });
            findViewById(R.id.wizardNot).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    wizardDialog.setVisibility(View.GONE);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean("PHWIZARD",false);
                    edit.commit();
                }
            });
            faceNN=new FaceNN();
            faceNN.initialize(this);

            checkInputSource();
        }catch (Exception e){
            Log.e(TAG,Log.getStackTraceString(e));
        }
    }

    /**
     * Asks for confirmation before leaving: Yes finishes the activity and No only closes the
     * dialog. Because setCancelable is false, the back key and outside taps cannot dismiss it, so
     * the user has to pick a button.
     */
    public void back(){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Back");
        alertDialog.setMessage("Are sure you to back ?");
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ArtActivity.this.finish();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }


    /**
     * Request codes 256 and 258 come back to onActivityResult with the same values.
     * checkInputBitmap calls this again after a photo without a face, so the user is prompted
     * repeatedly until a face is found.
     */
    private void checkInputSource(){
        File file=new File(AppConst.DEFAULT_IMAGE_PATH);
        if(file.exists()){
            // Decoded without a new face check, because checkInputBitmap writes to this path only
            // after checkFace has succeeded.
            targetBitmap= BitmapFactory.decodeFile(AppConst.DEFAULT_IMAGE_PATH);
            imgOutput.setImageBitmap(targetBitmap);
            Log.e(TAG,"Already image selected :"+AppConst.DEFAULT_IMAGE_PATH);
        }else if (INPUT_SOURCE ==256){
            ActionUtils.startImageContentAction(this,256);
        }else{
            ActionUtils.startCamera(this,258);
        }
    }
    /**
     * Swiping up or right moves to the next style and swiping left or down to the previous one.
     * changeMenuItem receives the raw index, which may be -1 or one past the end, and wraps it.
     */
    private void prepareMenu(){
        try {

            imgOutput.setOnTouchListener(new OnSwipeTouchListener(this) {
                public void onSwipeTop() {
                    menuID++;
                    changeMenuItem(menuID);
                }
                public void onSwipeRight() {
                    menuID++;
                    changeMenuItem(menuID);
                }
                public void onSwipeLeft() {
                    menuID--;
                    changeMenuItem(menuID);
                }
                public void onSwipeBottom() {
                    menuID--;
                    changeMenuItem(menuID);
                }

            });

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Runs on the UI thread after each successful generation. With no subscription, counts 1 and 2
     * load an ad and count 3 opens subsView and resets to 0, so the cycle repeats as ad, ad,
     * dialog. Subscribers get neither.
     */
    public void checkUsage(){
        if(!Session.SUB_MONTH_ACTIVE) {
            usageCounter++;
            if (usageCounter >= 3) {
                subsView.setVisibility(View.VISIBLE);
                usageCounter = 0;
            } else
                showAd();
        }
    }

    /**
     * The menuID parameter shadows the field. It is copied into this.menuID and wrapped there, so
     * the next swipe starts from an in-range value.
     */
    private void changeMenuItem(int menuID ){
        try {
            // A swipe during a running generation is dropped rather than queued.
            if(isProcessing){
                Log.e(TAG,"it is processing ... :"+isProcessing);
                return;
            }
            // Set before the asset loads and the worker starts, so a second swipe cannot start a
            // parallel run; generateArt clears it on both success and failure.
            isProcessing=true;
            path="";
            // With CATEGORY_ID equal to -1 a random style from any category is used, and menuID is
            // left as it was.
            if(Session.CATEGORY_ID !=-1){
                // Each IMG_MENUS entry is a directory and an image count joined by a comma; for
                // example "dir,5" gives directory dir and indexes 0 to 4.
                String[] split =AppConst.IMG_MENUS[Session.CATEGORY_ID].split(",");
                String parentDir=split[0];
                int numberOfImgs=Integer.valueOf(split[1]);
                // wrap the style index around at both ends
                this.menuID= menuID;
                // Range is 0 to numberOfImgs-1. With a count of 5, index -1 becomes 4 and
                // index 5 becomes 0, so swiping wraps at both ends.
                if(this.menuID <0)this.menuID=numberOfImgs-1;
                this.menuID=(this.menuID<numberOfImgs)?this.menuID:0;
                path=parentDir;
                path+="/"+this.menuID+".png";
                Log.e(TAG," path :"+path+" numberOfImgs :"+numberOfImgs+ " menuID :"+this.menuID);
            }else{
                path= generateTrendingImgPath();
            }


            // Shows the progress overlay at 1 percent before the style asset is loaded and the
            // worker is started.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setVisibility(View.VISIBLE);
                    progressBar.setProgress(1);
                }
            });
            // Loaded on the calling thread before the worker starts, so generateArt always sees
            // the asset for this swipe.
            sourceBitmap= BitmapCustomUtils.getBitmapFromAsset(this,path);

            // Generation runs off the UI thread; generateArt catches its own exceptions, so the
            // outer catch here rarely fires.
            Thread thread=new Thread(){
                @Override
                public void run() {
                    try {
                        generateArt();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            Log.e(TAG,Log.getStackTraceString(e));
        }
    }

    /**
     * Picks a category uniformly from IMG_MENUS, then an index below that category's count. For an
     * entry "dir,5" and a draw of 2, the result is dir/2.png, since File.separator is "/" on
     * Android.
     */
    private String generateTrendingImgPath(){
        Random random=new Random();
        int selectedMenu=random.nextInt(AppConst.IMG_MENUS.length);
        String[] split =AppConst.IMG_MENUS[selectedMenu].split(",");
        String path=split[0];
        int subMenuIndex=random.nextInt(Integer.valueOf(split[1]));
        String randimg= subMenuIndex+".png";
        String abstPath=path+ File.separator+randimg;

        Log.e(TAG,"Random path :"+abstPath);
        return abstPath;
    }
    /**
     * Runs on the worker thread and builds four panels: [0] the user photo resized to the styled
     * size, [1] the photo styled with the asset as loaded, [2] and [3] the photo styled with the
     * copy passed through changeBitmapContrastBrightness using 50 and then -30. makeGridBitmaps
     * combines the four. On any exception, it shows a toast, hides the overlay and clears
     * isProcessing so swiping works again.
     */
    private void generateArt(){
        try{

            final Bitmap[] bitmaps=new Bitmap[4];
            StyleTransferModel styleTransferModel=new StyleTransferModel(this);
            bitmaps[1]=styleTransferModel.execute(targetBitmap,sourceBitmap);

            showProgress(25);
            // Sized to the model output, so the plain-photo panel matches the styled panel it sits
            // beside in the grid.
            bitmaps[0]= BitmapCustomUtils.getResizedBitmap(targetBitmap,bitmaps[1].getWidth(),bitmaps[1].getHeight());

            showProgress(50);
            // A mutable copy is made with the flag set to true; sourceBitmap itself is never
            // passed to the adjustment calls, and both panels [2] and [3] start from sourceCp.
            Bitmap sourceCp = sourceBitmap.copy(sourceBitmap.getConfig(), true);
            bitmaps[2]= BitmapCustomUtils.changeBitmapContrastBrightness(sourceCp,1f,50);
            bitmaps[2]=styleTransferModel.execute(targetBitmap,bitmaps[2]);

            showProgress(75);
            bitmaps[3]= BitmapCustomUtils.changeBitmapContrastBrightness(sourceCp,1f,-30);
            bitmaps[3]=styleTransferModel.execute(targetBitmap,bitmaps[3]);

            bitmap= BitmapCustomUtils.makeGridBitmaps(bitmaps[0],bitmaps[1],bitmaps[2],bitmaps[3]);

            showProgress(100);
            // View updates must run on the main thread. isProcessing is cleared only after the
            // result has been handed to Glide.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkUsage();
                    progressBar.setProgress(100);
                    progressDialog.setVisibility(View.GONE);
                    // Disk and memory caching are off, so each new result bitmap is shown instead
                    // of an earlier cached one.
                    Glide.with(ArtActivity.this).load(bitmap).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imgOutput);
                    isProcessing=false;
                }
            });

        }catch(Exception e){
            Log.e(TAG,Log.getStackTraceString(e));
            showToast("Generation failed !");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setVisibility(View.GONE);
                }
            });
            isProcessing=false;
        }
    }
    /**
     * Can be called from the worker thread and posts the bar update to the UI thread. The
     * parameter is final so the anonymous Runnable can capture it.
     */
    private void showProgress(final int progress){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG,"progress ----------------------------------------------- ::"+progress);
                progressBar.setProgress(progress);
            }
        });
    }
    /**
     * Order matters: prepare binds imgOutput and the progress views before prepareMenu attaches
     * the swipe listener, and prepareSubs binds subsView, which checkUsage opens later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art);
        prepare();
        prepareMenu();
        prepareAD();
        prepareSubs();

    }
    /**
     * The subscription dialog; checkUsage opens it, and ad_btn or the close button hides it.
     */
    private View subsView;
    /**
     * Wires the dialog buttons and starts billing with a purchase callback. After a 2000 ms delay
     * it also queries existing subscriptions, stores each verified purchase and recomputes the
     * subscription flag on the UI thread.
     */
    private void prepareSubs(){
        try {
            subsView=findViewById(R.id.dialog_subs);

            findViewById(R.id.ad_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both the ad button and the close button hide the dialog and request an ad.
                    showAd();
                    subsView.setVisibility(View.GONE);
                }
            });
            findViewById(R.id.subs_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showToast("Subscription start processing ... ");
                    // Buys whichever plan selectPriceModel last selected; the default is
                    // sub_month1.
                    NativeBillingClientManager.startSubPurchase(productID);
                }
            });
            findViewById(R.id.dialog_subs_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAd();
                    subsView.setVisibility(View.GONE);
                }
            });
            NativeBillingClientManager.init(this, new OnPurchaseCallBack() {
                @Override
                public void responseCode(int i) {
                    Log.e(TAG, "payment got error responseCode:  code = " + i);
                    showToast("Payment processed with error!");
                }

                @Override
                public void onPaySuccess(List<Purchase> list) {
                    Log.d(TAG, "onPaySuccess: " + list.toString());

                    if (list != null && list.size() != 0) {
                        Purchase purchase = list.get(0);
                        String sku = list.get(0).getSku();
                        String purchaseToken = list.get(0).getPurchaseToken();
                        boolean b = NativeBillingClientManager.verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature());
                        Log.d(TAG, "onPaySuccess  verification ------------------------->: " + b);

                        if (b) {
                            storeLocalIAP(purchase);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkSubscriptions();
                            }
                        });
                    }


                }

                @Override
                public void onUserCancel() {
                    Log.d(TAG, "onUserCancel: ");

                }
            });

            // give the billing service time to connect before restoring purchases
            Handler handler1=new Handler();
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {

                    NativeBillingClientManager.getServiceConnected();
                    List<Purchase> list = NativeBillingClientManager.queryPurchases(BillingClient.SkuType.SUBS);

                    if (list != null && list.size() > 0) {
                        for (Purchase purchase : list) {
                            String proId = purchase.getSku();
                            boolean b = NativeBillingClientManager.verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature());
                            int state = purchase.getPurchaseState();
                            // Only verified purchases in the PURCHASED state are stored, so
                            // purchases in any other state do not enable the subscription.
                            if(b && state == Purchase.PurchaseState.PURCHASED){
                                storeLocalIAP(purchase);
                            }
                        }

                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkSubscriptions();
                        }
                    });
                }
            },2000);

        }catch (Exception e){
            Log.e(TAG,Log.getStackTraceString(e));
        }
    }
    private String productID="sub_month1";
    /**
     * Highlights the tapped price option, clears the background of the other three and maps index
     * 0 to 3 onto sub_month1, 3, 6 and 12. For example, tapping subs_price3 gives i equal to 2 and
     * productID sub_month6.
     */
    public void selectPriceModel(View view) {

        try {
            int[] ids = new int[]{R.id.subs_price1, R.id.subs_price2, R.id.subs_price3, R.id.subs_price4};
            for (int i = 0; i < ids.length; i++) {
                if (view.getId() == ids[i]) {
                    findViewById(ids[i]).setBackgroundResource(R.drawable.subs_dlg_price_active_bg);

                    if (i == 0) productID = "sub_month1";
                    if (i == 1) productID = "sub_month3";
                    if (i == 2) productID = "sub_month6";
                    if (i == 3) productID = "sub_month12";

                } else {
                    findViewById(ids[i]).setBackground(null);
                }
            }
        }catch (Exception e){
            Log.e(TAG,Log.getStackTraceString(e));
        }
    }

    /**
     * Stores the purchase time in milliseconds, keyed by SKU; a later purchase of the same SKU
     * overwrites the earlier time. commit writes synchronously.
     */
    public void storeLocalIAP(Purchase purchase) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(purchase.getSku(), purchase.getPurchaseTime());
        edit.commit();
    }

    /**
     * Returns -1 when no purchase time has been stored for that SKU.
     */
    public long getLocalIAP(String prodId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getLong(prodId, -1);
    }

    /**
     * Resets the flag to false, then sets it to true if any stored plan has not yet expired, and
     * marks each such plan's label as active. Labels for expired plans are not reset.
     */
    private void checkSubscriptions() {
        Session.SUB_MONTH_ACTIVE = false;
        String[] ids = {"sub_month1", "sub_month3", "sub_month6", "sub_month12"};
        for (String id : ids) {
            long purchase = getLocalIAP(id);
            if (purchase != -1) {
                Date now = new Date(purchase);
                Calendar cal = Calendar.getInstance();
                cal.setTime(now);
                // A plan lasts the number of months in its SKU from its purchase time.
                cal.add(Calendar.MONTH, Integer.parseInt(id.substring("sub_month".length())));
                Date toDate = new Date();
                // For sub_month3 bought at time T, fromDate is T plus three calendar months, and
                // the plan counts as active while that moment is still after the current time.
                Date fromDate = cal.getTime();
                if (fromDate.after(toDate)) {
                    Session.SUB_MONTH_ACTIVE = true;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView title = findViewById(R.id.subs_h2);
                            title.setText(R.string.subs_h2_pro);
                        }
                    });


                    if (id.equals("sub_month1")) {
                        TextView trenden = findViewById(R.id.subs_text13);
                        trenden.setText(R.string.subs_active);
                    }
                    if (id.equals("sub_month3")) {
                        TextView trenden = findViewById(R.id.subs_text33);
                        trenden.setText(R.string.subs_active);
                    }
                    if (id.equals("sub_month6")) {
                        TextView trenden = findViewById(R.id.subs_text63);
                        trenden.setText(R.string.subs_active);
                    }
                    if (id.equals("sub_month12")) {
                        TextView trenden = findViewById(R.id.subs_text123);
                        trenden.setText(R.string.subs_active);
                    }
                }
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posts to the UI thread, so the worker thread and billing callbacks can call it directly.
     */
    private void showToast(final String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ArtActivity.this,msg,Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Request codes match those used by checkInputSource: 256 for the content picker and 258 for
     * the camera.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode== 256){
            InputStream imageStream=null;
            // A cancelled pick or missing data leaves targetBitmap unchanged and starts no new
            // request.
            if (resultCode == RESULT_OK && null != data) {
                Uri selectedImage = data.getData();
                try {
                    imageStream = getContentResolver().openInputStream(selectedImage);
                    targetBitmap = BitmapFactory.decodeStream(imageStream);
                    // Quarter size in each dimension, so a 4000x3000 photo becomes 1000x750. Null
                    // when the content is no image; checkInputBitmap then asks for another.
                    if(targetBitmap!=null)
                        targetBitmap =BitmapCustomUtils.getResizedBitmap(targetBitmap,targetBitmap.getWidth()/4,targetBitmap.getHeight()/4);
                    checkInputBitmap();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Closed here whether or not decoding succeeded, as long as the stream was opened.
            if(imageStream!=null)
                try {
                    imageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

        }else if(requestCode==258){
            if (resultCode == RESULT_OK) {
                // The camera result is read from CAMERA_TMP_IMAGE_PATH, and checkImageRotation
                // gets the same path along with the bitmap.
                targetBitmap = BitmapFactory.decodeFile(AppConst.CAMERA_TMP_IMAGE_PATH);
                if(targetBitmap!=null) {
                    targetBitmap=BitmapCustomUtils.getResizedBitmap(targetBitmap);
                    targetBitmap=BitmapCustomUtils.checkImageRotation(AppConst.CAMERA_TMP_IMAGE_PATH,targetBitmap);
                }
                checkInputBitmap();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


   private View wizardDialog;
    /**
     * A photo with a face is saved to DEFAULT_IMAGE_PATH, so a later checkInputSource reuses it,
     * and is then displayed. A null or faceless photo triggers a toast and a new checkInputSource
     * call, which relaunches the picker or camera while no photo is saved.
     */
    private void checkInputBitmap( ) {

       if (targetBitmap==null || !checkFace(targetBitmap)) {
           showToast("Face is not be detected !");
           checkInputSource();
       }else {
           BitmapCustomUtils.saveBitmap(AppConst.DEFAULT_IMAGE_PATH, targetBitmap);
           imgOutput.setImageBitmap(targetBitmap);
       }
   }
    private Bitmap generateDeepFake(){
        try{
            FaceDetectionReport [] reports1=detectFace(targetBitmap);
            FaceDetectionReport [] reports2=detectFace(sourceBitmap);
            bitmap =sourceBitmap;

            if(reports2!=null && reports2.length>0){
                PointF[] points2 = DeepFakeUtil.convertPoints(reports2[0].keyPoints);
                PointF[] points1 =  DeepFakeUtil.convertPoints(reports1[0].keyPoints);
                Point[ ] src_points1=new Point[106];
                Point[ ] src_points2=new Point[106];
                DeepFakeUtil.getFeaturePoints(points1);
                for(int i=0;i<points1.length;i++){
                    src_points1[i]=new Point(points1[i].x,points1[i].y);
                }
                DeepFakeUtil.getFeaturePoints(points2);
                for(int i=0;i<points2.length;i++){
                    src_points2[i]=new Point(points2[i].x,points2[i].y);
                }
                MatOfPoint2f mat_src_points1=new MatOfPoint2f(src_points1);
                MatOfPoint2f mat_src_points2=new MatOfPoint2f(src_points2);
                Log.e(TAG,"points size 1:"+points1.length);
                Log.e(TAG,"points size 2:"+points2.length);
                Mat mRgba=new Mat();
                org.opencv.android.Utils.bitmapToMat(targetBitmap,mRgba);
                Mat mRgba2=new Mat();
                org.opencv.android.Utils.bitmapToMat(sourceBitmap,mRgba2);
                Mat dst=new Mat();

                IFaceSwapper.deepFake(mRgba.getNativeObjAddr(),mRgba2.getNativeObjAddr(),dst.getNativeObjAddr(),mat_src_points1.getNativeObjAddr(),mat_src_points2.getNativeObjAddr());
                bitmap =Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                org.opencv.android.Utils.matToBitmap(dst, bitmap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(ArtActivity.this).load(bitmap).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imgOutput);
                    }
                });
            }

            return  bitmap;
        }catch(Exception e){
            Log.e(TAG,Log.getStackTraceString(e));
        }
        return null;
    }
    /**
     * True when FaceNN reports at least one face; null reports count as no face.
     */
    public boolean checkFace(Bitmap bitmap) {
            FaceDetectionReport[] reports = detectFace(bitmap);
            return (reports!=null && reports.length>0);
    }
    /**
     * Returns FaceNN's reports unchanged. Each report's keyPoints array holds 106 interleaved x,y
     * pairs, so point p is read from indexes p*2 and p*2+1.
     */
    public FaceDetectionReport[] detectFace(Bitmap bitmap) {
       FaceDetectionReport[] reports=faceNN.getDetectionReport(bitmap);
       if(reports!=null){
           for(int i=0;i<reports.length;i++){
               FaceDetectionReport faceDetectionReport=reports[i];
               PointF[] points=new PointF[106];
               for(int p=0;p<106;p++){
                   float x=faceDetectionReport.keyPoints[p*2];
                   float y=faceDetectionReport.keyPoints[p*2+1];
                   points[p]=new PointF(x,y);
               }
           }
       }
        return reports;
    }
    /**
     * Does nothing until a result exists. It creates MAIN_DIR if needed, writes the result to
     * TMP_IMAGE_PATH and passes that path to PublishActivity as PATH_KEY. Each save overwrites the
     * same file.
     */
    private void saveBitmap(){
        try {
            if(bitmap==null){
                showToast("Please generate deep fake photo first !");
                return;
            }

            File file = new File(AppConst.MAIN_DIR);
            if (!file.exists())
                file.mkdirs();
            BitmapCustomUtils.saveBitmap(AppConst.TMP_IMAGE_PATH, bitmap);
            Intent intent = new Intent(this, PublishActivity.class);
            intent.putExtra("PATH_KEY", AppConst.TMP_IMAGE_PATH);
            startActivity(intent);
        }catch (Exception e){
            Log.e(TAG,Log.getStackTraceString(e));
        }

    }
}
