/*
 * Keeps the app's local SQLite store: onCreate builds six tables, and most public methods take a
 * table name from the caller and map one model class to and from that table's rows. Request rows
 * (RequestModel) use product, quantity and request_product_id; issued rows (IssuedRequestModel)
 * use allottment_id instead; admin rows (SampleListModel) add allotted_products; location rows
 * (LocationBackModel) hold coordinates and device details. Each public reader builds a SELECT over
 * the whole named table and hands it to a private helper that walks the cursor into a list.
 * Inserts catch any exception and return -1, while reads, updates and deletes let exceptions reach
 * the caller.
 */
package marketing.cyberconsorts.com.marketing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import marketing.cyberconsorts.com.marketing.model.IssuedRequestModel;
import marketing.cyberconsorts.com.marketing.model.LocationBackModel;
import marketing.cyberconsorts.com.marketing.model.RequestModel;
import marketing.cyberconsorts.com.marketing.model.SampleListModel;

/**
 * The helper opens the database file lazily, on the first getReadableDatabase or
 * getWritableDatabase call, and that first open of a missing file is when onCreate runs.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    public static final String MyPREFERENCES = "MyPrefs";
    private static final String KEY_ID = "id";
    private static final String KEY_PHONE_DETAIL = "phone_detail";
    private static final String KEY_INTERNET_ACCESS = "internet_access";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_TIME = "time";
    private static final String KEY_ADDRESS = "address";
    public static String DATABASE_NAME = "mrapp.db";
    private static final String TABLE_PRODUCTS = "products";
    private static final String TABLE_ISSUED_PRODUCTS = "issued_products";
    private static final String TABLE_ISSUED_DELETE_PRODUCT = "delete_issued_product";
    private static final String TABLE_DELETE_PRODUCT = "delete_product";
    private static final String TABLE_ADMIN_PRODUCTS = "admin_products";
    private static final String BACKGROUND_LOCATION = "location";
    private static final String KEY_PRODUCT = "product";
    private static final String KEY_REQUEST_ID = "request_product_id";
    /**
     * Column present only in issued_products and delete_issued_product, so readers that fetch it
     * need one of those two tables.
     */
    private static final String KEY_ALLOTTMENT_ID = "allottment_id";
    /**
     * Column present only in admin_products.
     */
    private static final String KEY_ALLOTTED = "allotted_products";
   private static final String KEY_QUANTITY = "quantity";
    private static final String LONGITUDE = "longitude";
    private static final String LATITUDE = "latitude";
    /**
     * onCreate runs only when the database file does not exist yet, so edits to the CREATE
     * statements below reach only new installs unless this number is raised and onUpgrade handles
     * the change.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * The only template with a %s placeholder; onCreate fills it with "products". The UNIQUE
     * constraint on product makes a second insert of the same product name fail, and addRequest
     * then returns -1.
     */
    private static final String CREATE_TABLE = "CREATE TABLE %s (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "product TEXT NOT NULL UNIQUE," +
            "request_product_id TEXT," +
            "quantity TEXT" +
            " );";
    /**
     * Has no format specifier, so String.format in onCreate returns it unchanged and ignores the
     * extra table-name argument; the same holds for the statements below.
     */
    private static final String ISSUED_PRODUCTS = "CREATE TABLE issued_products (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "product TEXT, " +
            "request_product_id TEXT," +
            "allottment_id TEXT," +
            "quantity TEXT" +
            " );";

    /**
     * Lacks request_product_id, so getAllProduct and getDeleteProduct cannot read this table; the
     * issued readers can.
     */
    private static final String DELETE_ISSUED_PRODUCTS = "CREATE TABLE delete_issued_product (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "product TEXT, " +
            "allottment_id TEXT," +
            "quantity TEXT" +
            " );";

    /**
     * Same columns as products but without UNIQUE on product, so the same product name may appear
     * in several rows.
     */
    private static final String DELETE_PRODUCTS = "CREATE TABLE delete_product (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "product TEXT, " +
            "request_product_id TEXT," +
            "quantity TEXT" +
            " );";

    private static final String ADMIN_PRODUCTS = "CREATE TABLE admin_products (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "product TEXT, " +
            "request_product_id TEXT," +
            "allotted_products TEXT," +
            "quantity TEXT" +
            " );";

    /**
     * Every column, the coordinates included, is TEXT, so latitude and longitude come back as the
     * strings that were stored.
     */
    private static final String LOCATION_TABLE = "CREATE TABLE location (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "latitude TEXT, " +
            "address TEXT," +
            "user_id TEXT," +
            "internet_access TEXT," +
            "time TEXT," +
            "phone_detail TEXT," +
            "longitude TEXT" +
            " );";

    Context mcontext;


    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mcontext = context;
    }


    /**
     * Runs inside the helper's setup transaction, so an exception in any statement leaves none of
     * the six tables created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(String.format(CREATE_TABLE, TABLE_PRODUCTS));
        db.execSQL(String.format(ISSUED_PRODUCTS, TABLE_ISSUED_PRODUCTS));
        db.execSQL(String.format(DELETE_PRODUCTS, TABLE_DELETE_PRODUCT));
        db.execSQL(String.format(DELETE_ISSUED_PRODUCTS, TABLE_ISSUED_DELETE_PRODUCT));
        db.execSQL(String.format(ADMIN_PRODUCTS, TABLE_ADMIN_PRODUCTS));
        db.execSQL(String.format(LOCATION_TABLE, BACKGROUND_LOCATION));
    }

    /**
     * Called when DATABASE_VERSION is above the version stored in the file; with an empty body,
     * existing tables keep their old schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Writes the model's own id into the AUTOINCREMENT key: a null id lets SQLite pick the next
     * one, an id already in the table or a duplicate product name makes insert return -1. Example:
     * id "5" is turned into the integer 5 by the column's affinity, and 5 is returned as the new
     * row id.
     */
    public long addRequest(RequestModel productDataModel, String TABLE) {

        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_ID, productDataModel.id);
            contentValues.put(KEY_PRODUCT, productDataModel.name);
            contentValues.put(KEY_QUANTITY, productDataModel.qty);
            contentValues.put(KEY_REQUEST_ID, productDataModel.request_product_id);
            return db.insert(TABLE, null, contentValues);
        } catch (Exception ex) {
            // Reached when opening the database or building the row throws; insert itself reports
            // constraint failures by returning -1 rather than throwing.
            Log.e("DBExce", ex.getMessage());
            return -1;
        }
    }

    /**
     * No id is put, so SQLite assigns the next key, which insert returns; -1 means the insert
     * failed.
     */
    public long addLocation(LocationBackModel location, String TABLE) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(LATITUDE, location.latitude);
            contentValues.put(LONGITUDE, location.longitude);
            contentValues.put(KEY_ADDRESS, location.address);
            contentValues.put(KEY_USER_ID, location.user_id);
            contentValues.put(KEY_TIME, location.current_time);
            contentValues.put(KEY_PHONE_DETAIL, location.phone_detail);
            contentValues.put(KEY_INTERNET_ACCESS, location.internet_access);
            return db.insert(TABLE, null, contentValues);
        } catch (Exception ex) {
            Log.e("DBExce", ex.getMessage());
            return -1;
        }
    }

    /**
     * There is no ORDER BY, so rows come back in SQLite's scan order; an empty table yields an
     * empty list.
     */
    public ArrayList<LocationBackModel> getLocations(String TABLE, boolean desc) {

        String selectQuery = "SELECT  * FROM " + TABLE;
        return executeSelectQueryLocation(selectQuery);
    }

    /**
     * The id column is not read, so the returned models carry no row id and cannot be passed on to
     * deleteProductEntry.
     */
    private ArrayList<LocationBackModel> executeSelectQueryLocation(String selectQuery) {
        ArrayList<LocationBackModel> locations = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // moveToFirst is false for an empty result, which keeps the do-while from reading a row
        // that is not there.
        if (c.moveToFirst()) {
            do {
                LocationBackModel location = new LocationBackModel();
                location.latitude = c.getString((c.getColumnIndex(LATITUDE)));
                location.longitude = c.getString((c.getColumnIndex(LONGITUDE)));
                location.user_id = c.getString((c.getColumnIndex(KEY_USER_ID)));
                location.address = c.getString((c.getColumnIndex(KEY_ADDRESS)));
                location.current_time = c.getString((c.getColumnIndex(KEY_TIME)));
                location.phone_detail = c.getString((c.getColumnIndex(KEY_PHONE_DETAIL)));
                location.internet_access = c.getString((c.getColumnIndex(KEY_INTERNET_ACCESS)));
                locations.add(location);
            } while (c.moveToNext());
        }
        c.close();
        return locations;
    }

    /**
     * The requested amount goes into the shared quantity column and the allotted amount into
     * allotted_products; like addRequest, a repeated id makes insert return -1.
     */
    public long addSampleAdminRequest(SampleListModel productDataModel, String TABLE) {

        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_ID, productDataModel.id);
            contentValues.put(KEY_PRODUCT, productDataModel.product_name);
            contentValues.put(KEY_QUANTITY, productDataModel.product_requested);
            contentValues.put(KEY_ALLOTTED, productDataModel.product_allotted);
            contentValues.put(KEY_REQUEST_ID, productDataModel.request_product_id);
            return db.insert(TABLE, null, contentValues);
        } catch (Exception ex) {
            Log.e("DBExce", ex.getMessage());
            return -1;
        }
    }

    /**
     * The named table must contain id, product, quantity and request_product_id; getColumnIndex
     * returns -1 for a missing column, and getString then throws.
     */
    public ArrayList<RequestModel> getAllProduct(String TABLE, boolean desc) {

        String selectQuery = "SELECT  * FROM " + TABLE;
        return executeSelectQuery(selectQuery);
    }

    private ArrayList<RequestModel> executeSelectQuery(String selectQuery) {
        ArrayList<RequestModel> productArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                RequestModel productDataModel = new RequestModel();
                productDataModel.name = c.getString(c.getColumnIndex(KEY_PRODUCT));
                productDataModel.id = c.getString((c.getColumnIndex(KEY_ID)));
                productDataModel.qty = c.getString((c.getColumnIndex(KEY_QUANTITY)));
                productDataModel.request_product_id = c.getString((c.getColumnIndex(KEY_REQUEST_ID)));
                productArrayList.add(productDataModel);
            } while (c.moveToNext());
        }
        c.close();
        return productArrayList;
    }

    /**
     * Reads allotted_products, so only admin_products carries every column this query reads.
     */
    public ArrayList<SampleListModel> getAdminProduct(String TABLE, boolean desc) {

        String selectQuery = "SELECT  * FROM " + TABLE;
        return executeAdminSelectQuery(selectQuery);
    }

    /**
     * product_requested is filled from the quantity column, mirroring how addSampleAdminRequest
     * stored it.
     */
    private ArrayList<SampleListModel> executeAdminSelectQuery(String selectQuery) {
        ArrayList<SampleListModel> productArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                SampleListModel productDataModel = new SampleListModel();
                productDataModel.product_name = c.getString(c.getColumnIndex(KEY_PRODUCT));
                productDataModel.id = c.getString((c.getColumnIndex(KEY_ID)));
                productDataModel.product_requested = c.getString((c.getColumnIndex(KEY_QUANTITY)));
                productDataModel.request_product_id = c.getString((c.getColumnIndex(KEY_REQUEST_ID)));
                productDataModel.product_allotted = c.getString((c.getColumnIndex(KEY_ALLOTTED)));
                productArrayList.add(productDataModel);
            } while (c.moveToNext());
        }
        c.close();
        return productArrayList;
    }

    /**
     * Because id is the primary key, the list holds at most one model, and it is empty when no row
     * has that id.
     */
    public ArrayList<RequestModel> getEditDetail(String product_id, String TABLE) {
        ArrayList<RequestModel> productArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE + " WHERE " + KEY_ID + " = ?";

        // the id is bound as an argument; a null id matches no row
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(product_id)});
        String name = String.valueOf(c.getColumnIndex(KEY_PRODUCT));
        if (c.moveToFirst()) {
            do {
                RequestModel productDataModel = new RequestModel();
                productDataModel.id = c.getString((c.getColumnIndex(KEY_ID)));
                productDataModel.name = c.getString((c.getColumnIndex(KEY_PRODUCT)));
                productDataModel.qty = c.getString((c.getColumnIndex(KEY_QUANTITY)));
                productDataModel.request_product_id = c.getString((c.getColumnIndex(KEY_REQUEST_ID)));
                productArrayList.add(productDataModel);
            } while (c.moveToNext());
        }
        c.close();
        return productArrayList;
    }

    /**
     * Needs the allottment_id column, so the table must be issued_products or
     * delete_issued_product; returns zero or one model.
     */
    public ArrayList<IssuedRequestModel> getIssuedEditDetail(String product_id, String TABLE) {
        ArrayList<IssuedRequestModel> productArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE + " WHERE " + KEY_ID + " = ?";

        // the id is bound as an argument; a null id matches no row
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(product_id)});
        String name = String.valueOf(c.getColumnIndex(KEY_PRODUCT));
        if (c.moveToFirst()) {
            do {
                IssuedRequestModel productDataModel = new IssuedRequestModel();
                productDataModel.id = c.getString((c.getColumnIndex(KEY_ID)));
                productDataModel.name = c.getString((c.getColumnIndex(KEY_PRODUCT)));
                productDataModel.qty = c.getString((c.getColumnIndex(KEY_QUANTITY)));
                productDataModel.allotement_id = c.getString((c.getColumnIndex(KEY_ALLOTTMENT_ID)));
                productArrayList.add(productDataModel);
            } while (c.moveToNext());
        }
        c.close();
        return productArrayList;
    }

    /**
     * Copies a request row, with its id, into another table; if that id is already present there,
     * insert returns -1 instead of adding a second row.
     */
    public long AddDeleteProduct(RequestModel productDataModel, String TABLE) {

        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_ID, productDataModel.id);
            contentValues.put(KEY_REQUEST_ID, productDataModel.request_product_id);
            contentValues.put(KEY_PRODUCT, productDataModel.name);
            contentValues.put(KEY_QUANTITY, productDataModel.qty);
            return db.insert(TABLE, null, contentValues);
        } catch (Exception ex) {
            Log.e("DBExce", ex.getMessage());
            return -1;
        }
    }

    /**
     * Same column rules as getAllProduct; the list is built by its own private helper.
     */
    public ArrayList<RequestModel> getDeleteProduct(String TABLE, boolean desc) {

        String selectQuery = "SELECT  * FROM " + TABLE;
        return executeDeleteProduct(selectQuery);
    }

    private ArrayList<RequestModel> executeDeleteProduct(String selectQuery) {
        ArrayList<RequestModel> productArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                RequestModel productDataModel = new RequestModel();
                productDataModel.id = c.getString((c.getColumnIndex(KEY_ID)));
                productDataModel.name = c.getString((c.getColumnIndex(KEY_PRODUCT)));
                productDataModel.qty = c.getString((c.getColumnIndex(KEY_QUANTITY)));
                productDataModel.request_product_id = c.getString((c.getColumnIndex(KEY_REQUEST_ID)));
                productArrayList.add(productDataModel);
            } while (c.moveToNext());
        }
        c.close();
        return productArrayList;
    }

    /**
     * Issued counterpart of AddDeleteProduct, keeping the id and allotment id; a repeated id makes
     * insert return -1.
     */
    public long AddIssuedDeleteProduct(IssuedRequestModel productDataModel, String TABLE) {

        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_ID, productDataModel.id);
            contentValues.put(KEY_ALLOTTMENT_ID, productDataModel.allotement_id);
            contentValues.put(KEY_PRODUCT, productDataModel.name);
            contentValues.put(KEY_QUANTITY, productDataModel.qty);
            return db.insert(TABLE, null, contentValues);
        } catch (Exception ex) {
            Log.e("DBExce", ex.getMessage());
            return -1;
        }
    }

    /**
     * The table must have allottment_id, for example delete_issued_product.
     */
    public ArrayList<IssuedRequestModel> getIssuedDeleteProduct(String TABLE, boolean desc) {

        String selectQuery = "SELECT  * FROM " + TABLE;
        return executeIssuedDeleteProduct(selectQuery);
    }

    private ArrayList<IssuedRequestModel> executeIssuedDeleteProduct(String selectQuery) {
        ArrayList<IssuedRequestModel> productArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                IssuedRequestModel productDataModel = new IssuedRequestModel();
                productDataModel.id = c.getString((c.getColumnIndex(KEY_ID)));
                productDataModel.name = c.getString((c.getColumnIndex(KEY_PRODUCT)));
                productDataModel.qty = c.getString((c.getColumnIndex(KEY_QUANTITY)));
                productDataModel.allotement_id = c.getString((c.getColumnIndex(KEY_ALLOTTMENT_ID)));
                productArrayList.add(productDataModel);
            } while (c.moveToNext());
        }
        c.close();
        return productArrayList;
    }


    /**
     * request_product_id is not set, so in issued_products that column stays null for rows added
     * here.
     */
    public long addIssuedRequest(IssuedRequestModel productDataModel, String TABLE) {

        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_ID, productDataModel.id);
            contentValues.put(KEY_PRODUCT, productDataModel.name);
            contentValues.put(KEY_QUANTITY, productDataModel.qty);
            contentValues.put(KEY_ALLOTTMENT_ID, productDataModel.allotement_id);
            return db.insert(TABLE, null, contentValues);
        } catch (Exception ex) {
            Log.e("DBExce", ex.getMessage());
            return -1;
        }
    }


    /**
     * Reads id, product, quantity and allottment_id, so issued_products or delete_issued_product
     * fit.
     */
    public ArrayList<IssuedRequestModel> getAllIssuedProduct(String TABLE, boolean desc) {

        String selectQuery = "SELECT  * FROM " + TABLE;
        return executeIssuedSelectQuery(selectQuery);
    }



    private ArrayList<IssuedRequestModel> executeIssuedSelectQuery(String selectQuery) {
        ArrayList<IssuedRequestModel> productArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                IssuedRequestModel productDataModel = new IssuedRequestModel();
                productDataModel.name = c.getString(c.getColumnIndex(KEY_PRODUCT));
                productDataModel.id = c.getString((c.getColumnIndex(KEY_ID)));
                productDataModel.qty = c.getString((c.getColumnIndex(KEY_QUANTITY)));
                productDataModel.allotement_id = c.getString((c.getColumnIndex(KEY_ALLOTTMENT_ID)));
                productArrayList.add(productDataModel);
            } while (c.moveToNext());
        }
        c.close();
        return productArrayList;
    }


   /**
    * The long id is bound as its decimal string; at most one row matches the primary key, and the
    * count of deleted rows is discarded.
    */
   public void deleteProductEntry(long row_id, String TABLE) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE, KEY_ID + " = ?",
                new String[]{String.valueOf(row_id)});
    }

    /**
     * A null where clause deletes every row but keeps the table, and SQLite's AUTOINCREMENT
     * counter is not reset, so later ids keep climbing.
     */
    public void removeAll(String TABLE) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE, null, null);
    }

    /**
     * Same as removeAll, fixed to the products table.
     */
    public void removeProduct() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_PRODUCTS, null, null);
    }

    /**
     * Only quantity is changed; the returned count is 0 when no row has the model's id and at most
     * 1, since id is the primary key.
     */
    public int updateEntry(RequestModel productDataModel, String TABLE) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_QUANTITY, productDataModel.qty);
        int firstUpdateRows = db.update(TABLE, cv,
                KEY_ID + " = ?",
                new String[]{String.valueOf(productDataModel.id)});

        return db.update(TABLE, cv,
                KEY_ID + " = ?",
                new String[]{String.valueOf(productDataModel.id)});
    }

    /**
     * Changes only allotted_products, matched by id; returns 0 when the id is absent and at most 1
     * otherwise.
     */
    public int updateAdminEntry(SampleListModel productDataModel, String TABLE) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_ALLOTTED, productDataModel.product_allotted);
        int firstUpdateRows = db.update(TABLE, cv,
                KEY_ID + " = ?",
                new String[]{String.valueOf(productDataModel.id)});

        return db.update(TABLE, cv,
                KEY_ID + " = ?",
                new String[]{String.valueOf(productDataModel.id)});
    }

    /**
     * Changes only quantity for the issued row with the model's id; the returned count is 0 or 1.
     */
    public int updateIssuedEntry(IssuedRequestModel productDataModel, String TABLE) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_QUANTITY, productDataModel.qty);
        int firstUpdateRows = db.update(TABLE, cv,
                KEY_ID + " = ?",
                new String[]{String.valueOf(productDataModel.id)});

        return db.update(TABLE, cv,
                KEY_ID + " = ?",
                new String[]{String.valueOf(productDataModel.id)});
    }
}
