/*
 * Runs a screen that sells one in-app product through the anjlab BillingProcessor and records its
 * ownership on the device. onCreate sets the static files-directory path, builds the UI and the
 * config-database helper, and then starts billing. Press_Buy launches the purchase, and
 * onActivityResult passes the result to the processor. It then scans the owned products, and when
 * the product is found, HasBuy stores an MD5 stamp of the device ID plus SKU in a SQLite file.
 * HasBuy also sets purchase_Restored, so a later Press_Buy call finishes the screen.
 */
package org.zenvovio.sigaocan;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.Arrays;
import java.util.List;

public class B06BuyShowText  extends Activity implements BillingProcessor.IBillingHandler{
    /* Start of BillingProcessor */
    TextView tvStatus;
    static final String TAG = "BibleChn";
    @Override
    public void onProductPurchased(final String productId, final TransactionDetails details) {
        // when product is purchased or it's already purchased and is initiated
        Log.d("productId",productId);
    }
    public void onPurchaseHistoryRestored() {
        Log.d("onPurchaseHistoryRestored","productId");
        // called when purchase history was restored and the list of all owned PRODUCT ID's
        // was loaded from Google Play
    }
    @Override
    public void onBillingError(final int errorCode, final Throwable error) {
        // called when some error occurred
    }
    @Override
    public void onBillingInitialized() {
        // called when BillingProcessor was initialized and it's ready to purchase
        final String MainDirPath = store_extsd_path + "/purchase_info.sqlite";
        Log.d("onBillingInitialized",MainDirPath);
        SQLiteDatabase   db = SQLiteDatabase.openOrCreateDatabase(MainDirPath, null);
        // This creates the same FIELDS table that HasBuy writes to, so the table exists as soon as
        // billing is ready.
        db.execSQL("CREATE TABLE IF NOT EXISTS FIELDS (FIELD_NAME TEXT PRIMARY KEY, FIELD_DATA TEXT)");
    }
    /*  End  of BillingProcessor */
    private BillingProcessor bp;
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    static final String SKU_SHOWTEXT = "org.share35.sigaocan.showtext";
    /**
     * Holds 0 until HasBuy sets it to 1.
     */
    private int purchase_Restored=0;
    private static String store_extsd_path = "0";
    private Button btn_BuyShowText = null;
    private final static String dbDBNAME = "b02config.db";
    private final static int dbVERSION = 1;
    private DBOpenHelper helper = null;
    private SQLiteDatabase db = null;
    int mTank;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the BillingProcessor is built, because onBillingInitialized and
        // HasBuy build their database path from this static field.
        store_extsd_path = this.getFilesDir().getPath();
        // Android requires the custom-title feature to be requested before setContentView. The
        // title layout can only be set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_buy_show_text);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_back);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        btn_BuyShowText = (Button) findViewById(R.id.BuyShowText);
        helper = new DBOpenHelper(B06BuyShowText.this, dbDBNAME, null, dbVERSION);
        //Start
        bp =  BillingProcessor.newBillingProcessor(this,
                "YOUR_BASE64_PUBLIC_KEY" //RSA public Key
                , B06BuyShowText.this);
        bp.initialize();
        bp.listOwnedProducts();
    }
    /**
     * Returns the 32-character lowercase hex MD5 of source, or null if the digest cannot be
     * created. Each byte gives two characters, high nibble first. For example, 0xA3 (-93) is
     * sign-extended when shifted, but masking with 0xf still yields 0xA, so it becomes 'a' and
     * then '3'.
     */
    public static String getMD5(byte[] source){
        String s = null;
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        try{
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            md.update(source);
            byte tmp[] = md.digest();
            char str[] = new char[16 * 2];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = tmp[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            s = new String(str);
        }catch (Exception e){
            e.printStackTrace();
        }
        return s;
    }

    protected String getLocalMacAddress() {
        return Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Once HasBuy has set purchase_Restored, this calls finish(). Otherwise it starts the purchase
     * flow for SKU_SHOWTEXT, but only when the processor reports that subscription updates are
     * supported.
     */
    public void Press_Buy(View view){
        //補登購買
        if(purchase_Restored==1){
            finish();
        }
        Log.d(TAG,"Press_Buy");
        System.out.println(SKU_SHOWTEXT);
        if (bp.isSubscriptionUpdateSupported()) {
            bp.purchase(B06BuyShowText.this, SKU_SHOWTEXT);
        } else {
            Log.d("MainActivity", "onBillingInitialized: Subscription updated is not supported");
        }
        bp.isPurchased(SKU_SHOWTEXT);
    }
    /**
     * Opens or creates purchase_info.sqlite in the files directory. It stores MD5(ANDROID_ID +
     * SKU_SHOWTEXT) under the key isBuyTEXT, updates the button text and sets purchase_Restored.
     */
    public void HasBuy(){
        final String MainDirPath = store_extsd_path + "/purchase_info.sqlite";
        SQLiteDatabase db =   SQLiteDatabase.openOrCreateDatabase(MainDirPath, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS FIELDS (FIELD_NAME TEXT PRIMARY KEY, FIELD_DATA TEXT)");
        String myString = this.getLocalMacAddress();
        String Sign = myString +SKU_SHOWTEXT;
        String md5=getMD5(Sign.getBytes());
        btn_BuyShowText.setText("Your purchase Restored 先前巳經購買了");
        purchase_Restored=1;//已經購買
        String sql="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ";
        // FIELD_NAME is the primary key, so INSERT OR REPLACE keeps a single isBuyTEXT row however
        // many times ownership is detected.
        sql=sql+ "( 'isBuyTEXT' , "+ " '" + md5 + "' )";
        db.execSQL(sql);
        db.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        // This runs whether or not the processor handled the result. Every owned product is
        // compared with SKU_SHOWTEXT, and each match calls HasBuy.
        List<String> PhoneSku = bp.listOwnedProducts();
        for(String item:PhoneSku){
            Log.d("LOG_TAG", "Owned Managed Product: " + item);
            System.out.println(SKU_SHOWTEXT);
            if(item.equals(SKU_SHOWTEXT)){
                tvStatus.setText("巳購買");
                Log.d("LOG_TAG","巳購買");
                HasBuy();
            }
        }
    }
    /**
     * Queries the helper's config database for the keys in field_name. It returns early without
     * querying if the database is not open.
     */
    public void getConfig(){
        String[] field_name = new String[]{"'store_extsd_path'"};
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT FIELD_NAME ");
        sb.append(", FIELD_DATA ");
        sb.append("FROM FIELDS WHERE FIELD_NAME IN (");
        // Arrays.toString gives "['store_extsd_path']". Removing the first and last characters
        // leaves "'store_extsd_path'", a quoted list that fits inside IN ( ... ).
        sb.append(Arrays.toString(field_name).substring(1, Arrays.toString(field_name).length() -1));
        sb.append(")");
        db = helper.getWritableDatabase();
        if (db.isOpen()) {
        } else {
            System.out.println("讀取失敗，getConfig");
            return; //若資料庫不是OPEN就返回，不進行下列動作
        }
        Cursor c = db.rawQuery(sb.toString() , null);
        String FIELD_NAME="";
        String FIELD_DATA="";
        // Each row overwrites the two locals, so only the last matching row's values remain after
        // the loop.
        while(c.moveToNext()){
            int FIELD_NAME_COLUMN_INDEX = c.getColumnIndex("FIELD_NAME");
            int FIELD_DATA_COLUMN_INDEX = c.getColumnIndex("FIELD_DATA");
            FIELD_NAME = c.getString(FIELD_NAME_COLUMN_INDEX);
            FIELD_DATA = c.getString(FIELD_DATA_COLUMN_INDEX);
        }
        c.close();
        db.close();
    }

    public void btn_back(View view){
        finish();
    }

}
