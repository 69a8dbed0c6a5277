/*
 * Hosts a two-tab pager for entering a visit: position 0 is AddNewVisit, which gets this
 * fragment's own arguments, and position 1 is IssuedSample. Before the pager is built, the visit
 * keys in the shared "MyPrefs" store are reset to empty strings and cust_check to "false".
 * onCreateView builds the pager and tabs and sets freshView, then the next onResume repeats the
 * reset and rebuilds the adapter once. Later resumes only restore the action bar title, and
 * swiping between pages is turned off.
 */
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

public class AddVisitTabs extends Fragment {
    /**
     * Static, so the pager and tabs belong to the class; each onCreateView assigns them again.
     */
    static SlidingTabLayout tabs;
    static CustomeViewPager pager;

    //Creating shared preference
    public static final String MyPREFERENCES = "MyPrefs";

    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    /**
     * Keys of the visit form; all are reset as strings, cust_check as the text "false".
     */
    public static final String DOCTOR_NAME = "doctor_name";
    public static final String DOCTOR_ID = "doctor_id";
    public static final String DISCUSSION = "discussion";
    public static final String FEEDBACK = "feedback";
    public static final String VISIT_DATE = "visit_date";
    public static final String NEXT_DATE = "next_date";
    public static final String CUST_CHECK = "cust_check";

    /**
     * Static and set in onCreateView; onResume writes through the editor assigned there.
     */
    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor editor; // For editing values inside share preferences

    ConnectionDetector cd;
    boolean isInternetPresent = false;
    InputMethodManager imm; // to hide while app launches
    ProgressBar progressBar;
    LinearLayout rel_layout;


    //Defining Variables
    ViewPagerAdapter adapter;
    /**
     * Must match the two titles: getItem returns IssuedSample for every position but 0, and
     * getPageTitle indexes a two-item array, so a larger count would repeat that tab and run past
     * the titles.
     */
    int Numboftabs = 2;//Number of tab
    /**
     * True from onCreateView until the first onResume, which uses it to run the reset once per
     * created view.
     */
    boolean freshView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(marketing.cyberconsorts.com.marketing.R.layout.add_visit_tabs, container, false);

        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm.isAcceptingText() && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        cd = new ConnectionDetector(getActivity());

        //Sharedpreference Data initialize
        editor.putString(DOCTOR_NAME, "");
        editor.putString(DOCTOR_ID, "");
        editor.putString(VISIT_DATE, "");
        editor.putString(NEXT_DATE, "");
        editor.putString(DISCUSSION, "");
        editor.putString(FEEDBACK, "");
        editor.putString(CUST_CHECK, "false");
        editor.commit();

        pager = (CustomeViewPager)view.findViewById(marketing.cyberconsorts.com.marketing.R.id.pager);
        progressBar = (ProgressBar)view.findViewById(marketing.cyberconsorts.com.marketing.R.id.progressBar1);
        rel_layout = (LinearLayout)view.findViewById(marketing.cyberconsorts.com.marketing.R.id.rel_layout);

        CharSequence Titles[] = {"Visit Information", "Sampling"};

        // Assigning ViewPager View and setting the adapter
        adapter = new ViewPagerAdapter(getChildFragmentManager(), Titles, Numboftabs);
        pager.setAdapter(adapter);

        //Disables horizontal scrolling
        pager.setPagingEnabled(false);

        // Assiging the Sliding Tab Layout View
        tabs = (SlidingTabLayout)view.findViewById(marketing.cyberconsorts.com.marketing.R.id.tabs);
        tabs.setDistributeEvenly(true);

        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(marketing.cyberconsorts.com.marketing.R.color.tabsScrollColor);
            }
        });

        // Listener for page changes on the tabs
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

        // Makes the next onResume perform the reset and the adapter rebuild.
        freshView = true;
        return view;
    }

    /**
     * Runs after onCreateView as well, so the reset and adapter setup happen twice for a new view;
     * a resume without a new view only sets the title.
     */
    public void onResume() {
        super.onResume();
        try {
            imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);

            if (imm.isAcceptingText() && getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }

            //connection detector class
            cd = new ConnectionDetector(getActivity());
            if (!freshView) {
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Add New Visit");
                return;
            }
            freshView = false;
            //Sharedpreference Data initialize
            editor.putString(DOCTOR_NAME, "");
            editor.putString(DOCTOR_ID, "");
            editor.putString(VISIT_DATE, "");
            editor.putString(NEXT_DATE, "");
            editor.putString(DISCUSSION, "");
            editor.putString(FEEDBACK, "");
            editor.putString(CUST_CHECK, "false");
            editor.commit();

            CharSequence Titles[] = {"Visit Information", "Sampling"};

            // Assigning ViewPager View and setting the adapter
            adapter = new ViewPagerAdapter(getChildFragmentManager(), Titles, Numboftabs);
            pager.setAdapter(adapter);

            tabs.setDistributeEvenly(true);

            //Disables horizontal scrolling
            pager.setPagingEnabled(false);

            // Setting Custom Color for the Scroll bar indicator of the Tab View
            tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    return getResources().getColor(marketing.cyberconsorts.com.marketing.R.color.tabsScrollColor);
                }
            });

            // Listener for page changes on the tabs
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

            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Add New Visit");
        }catch (Exception e){
            // Any exception here, for example with no host activity, is logged and leaves the tabs
            // as they were.
            Log.e("Tab Exception", String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * FragmentStatePagerAdapter asks getItem for a tab's fragment when that page is needed.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * getPageTitle reads this built-in array, not the Title array passed to the constructor.
         */
        CharSequence Titles[] = {"Visit Information", "Sampling"};
        CharSequence Title[];
        int NumbOfTabs;

        //Constructor
        public ViewPagerAdapter(FragmentManager fm,CharSequence mTitle[], int numOfTabs) {
            super(fm);
            this.Title = mTitle;
            this.NumbOfTabs = numOfTabs;
        }

        //Returns the fragment to be displayed for the given tab position
        @Override
        public Fragment getItem(int position) {

            if(position==0) {
                AddNewVisit tab1 = new AddNewVisit();
                // The visit tab receives the same arguments that were given to AddVisitTabs.
                tab1.setArguments(getArguments());
                return tab1;
            } else {
                return new IssuedSample();
            }
        }

        // This method returns the title of the tab according to the position.
        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }

        // Returns the number of tabs for the sliding tabs, this can be anything depending upon the requirement.
        @Override
        public int getCount() {
            return NumbOfTabs;
        }
    }
}
