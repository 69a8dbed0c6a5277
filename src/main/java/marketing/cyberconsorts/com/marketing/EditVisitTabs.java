/*
 * Hosts a two-page tab pager for editing one visit, where page 0 is the visit form and page 1 is
 * the sampling form, and swiping between pages is turned off. onCreateView blanks the visit fields
 * in the shared "MyPrefs" preferences and stores the visit id from the arguments. It then wires
 * the adapter and tab strip, and opens page 1 when the SECOND preference is "true". onResume
 * repeats that wiring once, on the first resume after a view is built, then clears freshView so
 * later resumes only reset the action bar title.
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

public class EditVisitTabs extends Fragment {

    public static final String MyPREFERENCES = "MyPrefs";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String SECOND = "second";
    public static final String DOCTOR_NAME = "doctor_name";
    public static final String DOCTOR_ID = "doctor_id";
    public static final String VISIT_DATE = "visit_date";
    public static final String NEXT_DATE = "next_date";
    public static final String DISCUSSION = "discussion";
    public static final String FEEDBACK = "feedback";
    public static final String CUST_CHECK = "cust_check";
    public static final String VISIT_ID = "visit_id";
    /**
     * These four are static, so every instance of this class shares them and each onCreateView
     * call overwrites them.
     */
    static SlidingTabLayout tabs;
    static CustomeViewPager pager;
    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor editor;
    ViewPagerAdapter adapter;
    InputMethodManager imm;
    ProgressBar progressBar;
    LinearLayout rel_layout;
    ConnectionDetector cd;
    /**
     * Returned by getCount; it must stay within the two titles and the two getItem branches.
     */
    int Numboftabs = 2;
    boolean isInternetPresent = false;
    /**
     * Set true at the end of onCreateView and cleared by the first onResume that follows, so the
     * full rebuild in onResume runs once per created view.
     */
    boolean freshView;

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.edit_visit_tabs, container,
                false);

        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // hide the soft keyboard if it is showing
        if (imm.isAcceptingText() && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), 0);
        }

        cd = new ConnectionDetector(getActivity());
        // Blank the visit fields so the child forms start empty; CUST_CHECK is "false" here, while
        // the first onResume writes "true".
        editor.putString(DOCTOR_NAME, "");
        editor.putString(DOCTOR_ID, "");
        editor.putString(VISIT_DATE, "");
        editor.putString(NEXT_DATE, "");
        editor.putString(DISCUSSION, "");
        editor.putString(FEEDBACK, "");
        editor.putString(CUST_CHECK, "false");
        editor.putString(VISIT_ID, "");
        // commit writes synchronously, so the blank values are stored before the pager creates the
        // child forms below.
        editor.commit();
        pager = (CustomeViewPager) view.findViewById(R.id.pager);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        rel_layout = (LinearLayout) view.findViewById(R.id.rel_layout);

        CharSequence Titles[] = {"Visit Information", "Sampling"};

        adapter = new ViewPagerAdapter(getChildFragmentManager(),
                Titles, Numboftabs);

        // Child fragment manager must be used when Tabs are used
        // in a Fragments in ViewPager

        // Assigning ViewPager
        pager.setAdapter(adapter);
        pager.setPagingEnabled(false); // disable viewpager swipe

        // The fragment must be given an arguments bundle; a missing "visit_id" key yields null,
        // and that null is what gets stored.
        Bundle bundle = this.getArguments();
        String visitId = bundle.getString("visit_id");

        // Replaces the blank VISIT_ID written above; onResume never clears this key, so the id
        // survives the later reset.
        editor.putString(VISIT_ID, visitId);
        editor.commit();

        // Assigning the Sliding Tab Layout View
        tabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true); // To make the Tabs Fixed set this true,

        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tabsScrollColor);
            }
        });

        // Setting the ViewPager For the SlidingTabsLayout
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {


            }
        });
        tabs.setViewPager(pager, true);
        // open the sampling tab when requested
        if (sharedPreferences.getString(SECOND, "").equals("true")) {
            pager.setCurrentItem(1);
        }


        freshView = true;
        return view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        try {
            imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // hide the soft keyboard if it is showing
            if (imm.isAcceptingText() && getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), 0);
            }

            cd = new ConnectionDetector(getActivity());
            // On later resumes the pager and its pages are left as they are, which keeps the
            // current tab and the form state, and only the title is restored.
            if (!freshView) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Edit Visit");
                return;
            }
            // Cleared before the rebuild, so an exception partway through still prevents a second
            // rebuild on the next resume.
            freshView = false;
            editor.putString(DOCTOR_NAME, "");
            editor.putString(DOCTOR_ID, "");
            editor.putString(VISIT_DATE, "");
            editor.putString(NEXT_DATE, "");
            editor.putString(DISCUSSION, "");
            editor.putString(FEEDBACK, "");
            // Unlike onCreateView, this writes "true" and leaves VISIT_ID untouched.
            editor.putString(CUST_CHECK, "true");

            editor.commit();

            CharSequence Titles[] = {"Visit Information", "Sampling"};

            // A new adapter replaces the one from onCreateView, so the pager asks getItem again
            // and both forms are created afresh.
            adapter = new ViewPagerAdapter(getChildFragmentManager(),
                    Titles, Numboftabs);
            // Child fragment manager must be used when Tabs are used
            // in a Fragments in ViewPager

            // Assigning ViewPager
            pager.setAdapter(adapter);
            tabs.setDistributeEvenly(true); // To make the Tabs Fixed set this
            // true
            pager.setPagingEnabled(false); // disable viewpager swipe
            tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    return getResources().getColor(R.color.tabsScrollColor);
                }
            });
            // Setting the ViewPager For the SlidingTabsLayout
            tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            tabs.setViewPager(pager, true);
            // Same choice as in onCreateView, made after the rebuild so the new adapter's Sampling
            // page is the one selected.
            if (sharedPreferences.getString(SECOND, "").equals("true")) {
                pager.setCurrentItem(1);

            }

            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Edit Visit");

        } catch (Exception e) {
            // Any exception, such as a missing activity or action bar, is logged and swallowed so
            // the resume itself completes; String.valueOf guards against a null message.
            Log.e("Tab Exception", String.valueOf(e.getMessage()), e);
        }
    }

    // Adapter supplying the visit and sampling tabs
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        int NumbOfTabs;
        /**
         * getPageTitle reads this fixed array rather than the titles passed in, so a position
         * above 1 would throw ArrayIndexOutOfBoundsException.
         */
        CharSequence[] Titles = {"Visit Information", "Sampling"};
        CharSequence Title[];

        public ViewPagerAdapter(FragmentManager fm, CharSequence mTitle[],

                                int numOfTabs) {
            super(fm);
            this.Title = mTitle;
            this.NumbOfTabs = numOfTabs;

        }

        // This method return the fragment for the every position in the View
        // Pager
        @Override
        public Fragment getItem(int position) {

            Fragment fra = null;
            // Every position other than 0 gets the sampling form; with a count of 2 only 0 and 1
            // are requested.
            if (position == 0) {
                fra = new EditNewVisit();

            } else {
                fra = new EditIssuedSample();
            }

            return fra;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }

        @Override
        public int getCount() {
            // The count passed to the constructor, which is 2 from both call sites.
            return NumbOfTabs;
        }
    }
}
