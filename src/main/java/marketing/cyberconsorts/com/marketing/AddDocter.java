package marketing.cyberconsorts.com.marketing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import marketing.cyberconsorts.com.marketing.custom.CustomeViewPager;
import marketing.cyberconsorts.com.marketing.custom.SlidingTabLayout;

/**
 * Hosts a two-step add-doctor/customer form: tabs over a pager of BasicInformation and
 * ProductInterested pages. Customer keys in "MyPrefs" are cleared before the pages are built, so
 * each entry starts empty.
 */
public class AddDocter extends Fragment {

    public static final String MyPREFERENCES = "MyPrefs";
    public static final String PASSWORD = "password";
    public static final String USERNAME = "username";
    public static final String CUST_CHECK = "cust_check";
    public static final String PRODUCT_DATA = "product_data";
    public static final String DOCTER_NAME = "docter_name";
    public static final String CLINIV_NAME = "clinic_name";
    public static final String EMAIL = "email";
    public static final String MOBILE = "mobile";
    public static final String PHONE = "phone";
    public static final String DOB = "dob";
    public static final String ANIVERSARY = "aniversary";
    public static final String ADDRESS = "address";
    public static final String CITY = "city";
    CharSequence Titles[] = {"Basic Information", "Product Interested"};
    ViewPagerAdapter adapter;
    // Numboftabs Number of Tabs
    int Numboftabs = 2;
    /**
     * Being static, these fields hold the views of the most recently created instance and are
     * overwritten on each onCreateView.
     */
    static SlidingTabLayout tabs;
    static CustomeViewPager pager;
    static LinearLayout rel_layout;
    static ProgressBar progressBar;
    String jsonResponse;
    int statusCode;
    String username, password;
    InputMethodManager imm;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    ConnectionDetector cd;
    boolean isInternetPresent = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_customer, container, false);
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);//get sharedprefrence file
        editor = sharedPreferences.edit();//open to update values in sharedprefrences
//get the previous value stored in sared prefrences
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
//set links to variables
        rel_layout = (LinearLayout) view.findViewById(R.id.rel_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //view pager to slide the fragments
        pager = (CustomeViewPager) view.findViewById(R.id.pager);
        //tabs to view tabs those are clickable
        tabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        //to get the internet connection
        cd = new ConnectionDetector(getActivity());

        //reset the stored customer values
        editor.putString(CUST_CHECK, "false");
        editor.putString(DOCTER_NAME, "");
        editor.putString(CLINIV_NAME, "");
        editor.putString(EMAIL, "");
        editor.putString(MOBILE, "");
        editor.putString(PHONE, "");
        editor.putString(DOB, "");
        editor.putString(ANIVERSARY, "");
        editor.putString(ADDRESS, "");
        editor.putString(CITY, "");
        editor.commit();//update values in shared preferences
        //add adapter to view pager which is responsible to handle the fragments
        adapter = new ViewPagerAdapter(getChildFragmentManager(), Titles, Numboftabs);
        pager.setAdapter(adapter);//set the adapter to view pager
        // Swiping between the two steps is turned off on the custom pager.
        pager.setPagingEnabled(false);
        // Assiging the Sliding Tab Layout View
        tabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
//to show slide
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Every tab position gets the same indicator colour.
                return getResources().getColor(R.color.tabsScrollColor);//set color to slide
            }

        });
        // All callbacks are empty, so nothing here reacts to page changes.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Setting the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(pager, false);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any failure while rebuilding, such as getActivity() returning null after detach, is
        // logged instead of crashing the screen.
        try {
            // onResume repeats the reset and rebuilds the adapter with new pages, so coming back
            // to this screen always starts a new, empty entry.
            editor.putString(CUST_CHECK, "false");
            editor.putString(DOCTER_NAME, "");
            editor.putString(CLINIV_NAME, "");
            editor.putString(EMAIL, "");
            editor.putString(MOBILE, "");
            editor.putString(PHONE, "");
            editor.putString(DOB, "");
            editor.putString(ANIVERSARY, "");
            editor.putString(ADDRESS, "");
            editor.putString(CITY, "");
            editor.commit();

            adapter = new ViewPagerAdapter(getChildFragmentManager(), Titles, Numboftabs);
            pager.setAdapter(adapter);
            tabs.setDistributeEvenly(true);
            pager.setPagingEnabled(false);
            tabs.setDistributeEvenly(true);
            tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    return getResources().getColor(R.color.tabsScrollColor);
                }
            });


            tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Setting the ViewPager For the SlidingTabsLayout
            tabs.setViewPager(pager, false);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Add Doctor/Customer");

        } catch (Exception e) {
            Log.e("RunExce", e.getMessage());
        }


    }

    // The Main Adapter class which is extends FragmentStatePagerAdapter
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        CharSequence Titles[] = {"Basic Information", "Product Interested"};
        CharSequence Title[];
        int NumbOfTabs;

        public ViewPagerAdapter(FragmentManager fm, CharSequence mTitle[], int numOfTabs) {
            super(fm);

            this.Title = mTitle;
            this.NumbOfTabs = numOfTabs;

        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) // if the position is 0 we are returning the First tab
            {


                // Position 0 gives the basic-information step and any other position gives the
                // product step, so a count above 2 would repeat the product page.
                return new BasicInformation();
            } else             // As we are having 2 tabs if the position is not 0 it must be 1 so we are returning second tab
            {

                return new ProductInterested();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position]; // This will show FragmentPagerItem by giving the position(tabs at the top)
        }

        @Override
        public int getCount() {
            return NumbOfTabs; // return the number of tabs
        }
    }
}
