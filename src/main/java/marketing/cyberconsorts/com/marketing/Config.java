package marketing.cyberconsorts.com.marketing;

public interface Config {
    // global topic to receive app wide push notifications
    String TOPIC_GLOBAL = "global";
    // broadcast receiver intent filters
    String REGISTRATION_COMPLETE = "registrationComplete";
    String PUSH_NOTIFICATION = "pushNotification";
    // id to handle the notification in the notification tray
    int NOTIFICATION_ID = 100;
    int NOTIFICATION_ID_BIG_IMAGE = 101;

    String SHARED_PREF = "ah_firebase";

    //Root Path
    String ROOT_PATH = "http://api.example/api/v1/";


    // Company Authorization
    // API Endpoint
    String COMPANY_AUTHORIZATION = ROOT_PATH + "authorize-company";

    //LOGIN
    String LOGIN = ROOT_PATH + "login";
    //COMMON DATA
    String COMMON_DATA = ROOT_PATH + "common-data";
    //LOGOUT
    String LOGOUT = ROOT_PATH + "logout";

    //LIST EXPENSE
    String GET_EXPENSES = ROOT_PATH + "get-expenses/";

    //LIST TOUR
    String GET_TOUR = ROOT_PATH + "get-tours/";

    //LIST VISIT
    String LIST_VISIT = ROOT_PATH + "get-doctor-visit/";


    //LIST ATTENDANCE
    String LIST_ATTENDANCE = ROOT_PATH + "get-attendances/";

    //GET CITY
    String GET_CITY = ROOT_PATH + "get-city";

    //MARK ATTENDANCE
    String MARK_ATTENDANCE = ROOT_PATH + "attendance/create";

    //LIST ALLOTMENT
    String ALLOTMENT_LIST = ROOT_PATH + "allotted-products/list/";

    // Create Allotment
    String ALLOTTING = ROOT_PATH + "request-product/store";

    //DELETE ALLOTTED PRODUCT
    String DELETE_PRODUCT = ROOT_PATH + "allotted-product/delete/";

    // Create Location
    String TRACK_USER = ROOT_PATH + "track-user/create";

    // List Location
    String TRACK_USER_LIST = ROOT_PATH + "track-user/list/";

    // Create Request Url
    String REQUEST_CREATE = ROOT_PATH + "request/create";

    //LIST Request
    String REQUEST_LIST = ROOT_PATH + "list-requests/";

    // Request detail
    String REQUEST_DETAIL = ROOT_PATH + "request-detail/";

    //FILTER USER
    String FILTER_USER = ROOT_PATH + "get-users";

    //GET USER
    String GET_USER = ROOT_PATH + "get-users/";

    //Edit Attendance
    String EDIT_ATTENDANCE = ROOT_PATH + "attendance/edit/";

    //TRACK MR
    String TRACK_MR = ROOT_PATH + "track-mr-user?user_id=";

    //VISIT DETAIL
    String VISIT_DETAIL = ROOT_PATH + "doctor-visit/detail/";


    // Request Edit Url
    String REQUEST_EDIT = ROOT_PATH + "request/edit/";

    //USER DETAIL
    String GET_USER_DETAIL = ROOT_PATH + "user/detail/";

    //DELETE USER
    String DELETE_USER = ROOT_PATH + "user/delete/";

    //GET DOCTER
    String GET_DOCTERS = ROOT_PATH + "get-doctors/";

    //DOCTER DETAIL
    String GET_DOCTER_DETAIL = ROOT_PATH + "doctor-detail/";

    //FILTER DOCTORS
    String FILTER_DOCTORS = ROOT_PATH + "doctors";

    //TOUR DETAIL
    String TOUR_DETAIL = ROOT_PATH + "tour-detail/";


    //Edit Tour
    String TOUR_EDIT = ROOT_PATH + "tour/edit/";

    //Edit visit
    String EDIT_VISIT = ROOT_PATH + "doctor-visit/edit/";

    //VISIT FILTER
    String VISIT_FILTER = ROOT_PATH + "get-doctor-visit";

    //EDIT Expense
    String EXPENSE_EDIT = ROOT_PATH + "expense/edit/";

    // Edit Doctor Url
    String EDIT_DOCTOR = ROOT_PATH + "doctor/edit/";

    // Edit User Url
    String USER_EDIT = ROOT_PATH + "user/edit/";

    // Create Tour Url
    String CREATE_TOUR = ROOT_PATH + "tour/create";

    // Create Doctor Url
    String CREATE_DOCTOR = ROOT_PATH + "doctor/create";

    // Create Visit Url
    String CREATE_VISIT = ROOT_PATH + "doctor-visit/create";

    // Create Expense Url
    String CREATE_EXPENSE = ROOT_PATH + "expense/create";

    //FILTER USERS
    String FILTER_USERS = ROOT_PATH + "users";
    //FILTER DOCTER
    String GET_FILTER_DOCTER = ROOT_PATH + "doctors";

    //DASHBOARD
    String DASHBOARD = ROOT_PATH + "dashboard/get-data";

    //REGISTER
    String REGISTER = ROOT_PATH + "user/register";

    //APPROVE EXPENSE COMPANY
    String APPROVE_EXPENSE = ROOT_PATH + "expense/approve/";

    // Filter Products URL
    String FILTER_PRODUCT = ROOT_PATH + "products?keyword=";

    // Doctor Products Filter URL
    String DOCTOR_PRODUCTS_FILTER = ROOT_PATH + "doctor-products?doctor_id=";

    //expense detail
    String EXPENSE_DETAIL = ROOT_PATH + "expense-detail/";

    // Notification Url
    String NOTIFICATION = ROOT_PATH + "get-notifications/";

    // seen notification Url
    String SEEN_NOTIFICATION = ROOT_PATH + "notifications-seen/";

    // Device registration Url
    String DEVICE_TOKEN = ROOT_PATH + "send-device-token";

    // Activate User Url
    String USER_ACTIVATE = ROOT_PATH + "user/activate-account/";

    // intent extra keys
    String EXTRA_MESSAGE = "message";
    String EXTRA_TYPE = "type";

    String DISPLAY_MESSAGE_ACTION =
            "marketing.cyberconsorts.com.marketing.DISPLAY_MESSAGE";

    String DISPLAY_MESSAGE_LOCATION =
            "marketing.cyberconsorts.com.marketing";

    String TAG = "MR Tracking";
}
