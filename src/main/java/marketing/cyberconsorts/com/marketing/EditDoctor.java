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
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import marketing.cyberconsorts.com.marketing.custom.CustomeViewPager;
import marketing.cyberconsorts.com.marketing.custom.SlidingTabLayout;

/**
 * Hosts the edit-doctor form: tabs over a pager of EditBasicInformation and EditProductInterested.
 * Both tabs fill themselves from the prefs DETAIL and doctor_id, so unlike AddDocter nothing is
 * cleared here. Pref second_tab "true" opens the product tab first.
 */
public class EditDoctor extends Fragment {

    public static final String MyPREFERENCES = "MyPrefs";
    public static final String DOCTOR_ID = "doctor_id";
    public static final String SECOND_TAB = "second_tab";
    CharSequence Titles[] = {"Basic Information", "Product Interested"};
    ViewPagerAdapter adapter;
    // Numboftabs Number of Tabs
    int Numboftabs = 2;
    /**
     * Static, like AddDocter's: EditProductInterested moves the pager back to the basic tab when
     * the server reports an error in one of its fields.
     */
    static SlidingTabLayout tabs;
    static CustomeViewPager pager;
    static LinearLayout rel_layout;
    static ProgressBar progressBar;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_customer, container, false);
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        rel_layout = (LinearLayout) view.findViewById(R.id.rel_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        pager = (CustomeViewPager) view.findViewById(R.id.pager);
        tabs = (SlidingTabLayout) view.findViewById(R.id.tabs);

        // Both tabs read the doctor id from prefs, and the product_edit path of DocterDetails
        // passes it only as the argument "DoctorId".
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getString("DoctorId") != null) {
            editor.putString(DOCTOR_ID, bundle.getString("DoctorId"));
            editor.commit();
        }

        setUpTabs();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Built here only when the pager has no adapter yet, so the doctor values the tabs show stay.
        try {
            if (pager.getAdapter() == null) {
                setUpTabs();
            }
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Edit Doctor");
        } catch (Exception e) {
            Log.e("RunExce", "" + e.getMessage());
        }
    }

    private void setUpTabs() {
        adapter = new ViewPagerAdapter(getChildFragmentManager(), Titles, Numboftabs);
        pager.setAdapter(adapter);
        // Swiping between the two tabs is turned off on the custom pager.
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
        // open the product tab when requested (DocterDetails product_edit)
        if (sharedPreferences.getString(SECOND_TAB, "").equals("true")) {
            pager.setCurrentItem(1);
        }
    }

    // Adapter supplying the basic information and product tabs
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
            if (position == 0) {
                return new EditBasicInformation();
            } else {
                return new EditProductInterested();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }

        @Override
        public int getCount() {
            return NumbOfTabs;
        }
    }
}
