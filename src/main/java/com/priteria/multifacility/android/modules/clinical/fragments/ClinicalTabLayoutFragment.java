/*
 * Holds three list screens in a ViewPager tied to a TabLayout. It sets the action bar title, opens
 * on the tab remembered in the local model and adds a user-activity log entry when a tab is shown.
 * onCreate fetches the models that initializeComponents needs later. onCreateView inflates the
 * layout and calls initializeComponents, which builds the pages through setupViewPager, selects
 * the stored tab, links the tab strip and then listens for page changes. Page fragments come from
 * ViewFactory lookups. If one fails, the stack trace is printed and the pager gets no adapter. An
 * attached activity that implements OnFragmentInteractionListener receives URIs passed to
 * onButtonPressed.
 */
package com.priteria.multifacility.android.modules.clinical.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.fragments.AbstractView;
import com.priteria.multifacility.android.common.fragments.BaseFragment;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.common.models.UtilsModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.factory.ViewFactory;
import com.priteria.multifacility.android.modules.clinical.adapters.ClinicalTabPageAdapter;
import com.priteria.multifacility.android.modules.clinical.models.OPDSheetListModel;

/**
 * A simple {@link Fragment} subclass holding the clinical data tabs.
 * Use the {@link ClinicalTabLayoutFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */

public class ClinicalTabLayoutFragment extends BaseFragment implements AbstractView {
    /**
     * Keys for the two string arguments that newInstance places in the argument Bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ClinicalTabPageAdapter clinicalTabPageAdapter;
    private OPDSheetListModel opdSheetListModel;
    private LocalModel localModel;
    private UtilsModel utilsModel;

    public ClinicalTabLayoutFragment() {
        // Required empty public constructor
    }

    /**
     * The values travel in the arguments Bundle rather than the constructor, because the framework
     * recreates fragments with the empty constructor and restores their arguments.
     */
    public static ClinicalTabLayoutFragment newInstance(String param1, String param2) {
        ClinicalTabLayoutFragment fragment = new ClinicalTabLayoutFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // These models are fetched here, before onCreateView, because initializeComponents reads
        // localModel and utilsModel.
        opdSheetListModel = AppController.getInstance().getModelFacade().getRemoteModel().getOpdSheetListModel();
        localModel = AppController.getInstance().getModelFacade().getLocalModel();
        utilsModel= AppController.getInstance().getModelFacade().getRemoteModel().getUtilsModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.clinical_data));
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_clinical_tab_layout, container, false);
        initializeComponents(view);
        return view;
    }

    /**
     * Initialize fragment components
     * @param view
     */
    private void initializeComponents(View view){
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // A limit of 1 keeps one page on each side alive. With three pages, sitting on the middle
        // one keeps all three.
        viewPager.setOffscreenPageLimit(1);
        tabLayout = (TabLayout) view.findViewById(R.id.clinicalTablayout);

        // The adapter must be attached first so the index passed to setCurrentItem refers to an
        // existing page.
        setupViewPager(viewPager);
        String tabSelected=localModel.getClinicalTabSelected();
        // The stored tab is compared with the same title strings that setupViewPager gives the
        // pages, so index 0, 1 and 2 line up with the add order. A stored value that matches no
        // title leaves the pager on page 0 and writes no log entry.
        if(getString(R.string.tab_investigation).equals(tabSelected)){
            utilsModel.addUserActivityLog("ACCESSED INVESTIGATIONS LIST");
            viewPager.setCurrentItem(0);
        }else if(getString(R.string.tab_prescription).equals(tabSelected)){
            utilsModel.addUserActivityLog("ACCESSED PRESCRIPTION LIST");
            viewPager.setCurrentItem(1);
        }else if(getString(R.string.tab_discharge_summary).equals(tabSelected)){
            utilsModel.addUserActivityLog("ACCESSED DISCHARGE SUMM. LIST");
            viewPager.setCurrentItem(2);
        }
        // Linking the tab strip after the selection lets it start on the chosen page.
        tabLayout.setupWithViewPager(viewPager);

        // The listener is added after the initial setCurrentItem, so that first selection is
        // logged only by the branch above and not twice.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position,false);
                // The positions follow the add order in setupViewPager. For example, swiping to
                // position 1, the OPD sheet page, logs "ACCESSED PRESCRIPTION LIST".
                switch (position){
                    case 0: utilsModel.addUserActivityLog("ACCESSED INVESTIGATIONS LIST"); break;
                    case 1:utilsModel.addUserActivityLog("ACCESSED PRESCRIPTION LIST");
                        break;
                    case 2:utilsModel.addUserActivityLog("ACCESSED DISCHARGE SUMM. LIST");
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * method used to setup view pager
     * @param viewPager
     */
    private void setupViewPager(final ViewPager viewPager) {
        // The reflective creation of the pages can throw. Any failure skips setAdapter and leaves
        // the pager empty instead of crashing.
        try {
            clinicalTabPageAdapter = new ClinicalTabPageAdapter(getChildFragmentManager());

            // fragments: investigation list, OPD sheet list, discharge summary list
            Fragment investigationfragment = (Fragment) ViewFactory.getInstance().getFragmentClas(ViewFactory.LINK_MY_DIAGNOSTIC_REPORTS_VIEW_SCREEN).newInstance();
            clinicalTabPageAdapter.addFragment(investigationfragment, getString(R.string.tab_investigation));

            Fragment opSheetfragment = (Fragment) ViewFactory.getInstance().getFragmentClas(ViewFactory.LINK_OPD_SHEET_SCREEN).newInstance();
            // The OPD sheet page is listed under the prescription tab title, which is the title
            // matched for index 1 during tab selection.
            clinicalTabPageAdapter.addFragment(opSheetfragment, getString(R.string.tab_prescription));

            Fragment dischargeSummaryfragment = (Fragment) ViewFactory.getInstance().getFragmentClas(ViewFactory.LINK_DISCHARGE_SUMMARY_SCREEN).newInstance();
            clinicalTabPageAdapter.addFragment(dischargeSummaryfragment, getString(R.string.tab_discharge_summary));

            viewPager.setAdapter(clinicalTabPageAdapter);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Forwards the URI only when an attached activity implements the listener. Otherwise the call
     * does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity that does not implement the interface leaves mListener null, which
        // onButtonPressed tolerates.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference on detach keeps the fragment from calling back into an activity
        // it has left.
        mListener = null;
    }

    /**
     * Optional interface for activities containing this fragment to
     * receive interaction events from it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onFragmentResume() {
        // Sets the same title as onCreateView when the base class reports a resume, so the action
        // bar matches this screen again.
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.clinical_data));
    }

    @Override
    public void update() {

    }

}
