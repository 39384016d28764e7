/*
 * Groups the app's server-facing model objects into one holder. The constructor builds one
 * instance of each, and each getter returns that same instance every time, so any state a model
 * keeps is seen by every caller that reaches it through this holder. The IModel lifecycle methods
 * here do nothing, so calling initialize or destroy on the holder neither prepares nor releases
 * the held models. No setter exists, so the set of models is fixed once construction ends.
 */
package com.priteria.multifacility.android.common.models;

import com.priteria.multifacility.android.modules.clinical.models.DischargeSummaryListModel;
import com.priteria.multifacility.android.modules.clinical.models.OPDSheetListModel;
import com.priteria.multifacility.android.modules.dashboard.models.DashboardModel;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.models.DiagnosticInvestigationsListModel;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.models.SendTheDiagnosticOrderModel;
import com.priteria.multifacility.android.modules.myDocuments.models.GetMyReportsListModel;
import com.priteria.multifacility.android.modules.myDocuments.models.MyDiagnosticReportsWebViewModel;
import com.priteria.multifacility.android.modules.myOrders.models.GetMyOrderDetailsModel;
import com.priteria.multifacility.android.modules.myOrders.models.GetMyOrderListModel;
import com.priteria.multifacility.android.modules.myProfile.models.GetProfileDataModel;
import com.priteria.multifacility.android.modules.myProfile.models.UpdateProfileModel;
import com.priteria.multifacility.android.modules.preferences.models.AutoLinkLoginIDFacilityModel;
import com.priteria.multifacility.android.modules.preferences.models.GetHospitalsLinkedListModel;
import com.priteria.multifacility.android.modules.preferences.models.LinkLoginIDFacilityModel;
import com.priteria.multifacility.android.modules.preferences.models.LinkPreferredFacilityModel;

/**
 * Meets IModel only through the two empty lifecycle methods; the rest of the class is field
 * storage with one getter per field.
 */
public class RemoteModel implements IModel {

    /**
     * Package-private fields, so other classes in this package can read or reassign them directly;
     * within this class each is assigned once, in the constructor.
     */
    LoginModel loginModel;
    UpdateProfileModel updateProfileModel;
    GetProfileDataModel getProfileDataModel;
    GetStateCityModel getStateCityModel;
    GetFacilityLocationModel getFacilityLocationModel;
    LinkLoginIDFacilityModel linkLoginIDFacilityModel;
    GetHospitalsLinkedListModel getHospitalsLinkedListModel;
    FirebaseInstanceModel firebaseInstanceModel;
    GetMyOrderListModel myOrderListModel;
    GetMyOrderDetailsModel myOrderDetailsModel;
    GetMyReportsListModel getMyReportsListModel ;
    MyDiagnosticReportsWebViewModel myDiagnosticReportsWebViewModel;
    DiagnosticInvestigationsListModel diagnosticInvestigationsListModel;
    SendTheDiagnosticOrderModel sendTheDiagnosticOrderModel;
    LinkPreferredFacilityModel linkPreferredFacilityModel;
    PaytmService paytmService;
    DashboardModel dashboardModel;
    HelpModel helpModel;
    AutoLinkLoginIDFacilityModel autoLinkLoginIDFacilityModel;
    OPDSheetListModel opdSheetListModel;
    DischargeSummaryListModel dischargeSummaryListModel;
    UtilsModel utilsModel;




    /**
     * Builds every model eagerly, in declaration order, so one RemoteModel costs twenty-two object
     * creations up front. If any of those constructors throws, no RemoteModel is produced and none
     * of the getters can be reached.
     */
    public RemoteModel() {

        loginModel = new LoginModel();
        updateProfileModel = new UpdateProfileModel();
        getProfileDataModel = new GetProfileDataModel();
        getStateCityModel = new GetStateCityModel();
        getFacilityLocationModel = new GetFacilityLocationModel();
        linkLoginIDFacilityModel = new LinkLoginIDFacilityModel();
        getHospitalsLinkedListModel = new GetHospitalsLinkedListModel();
        firebaseInstanceModel  = new FirebaseInstanceModel();
        myOrderListModel = new GetMyOrderListModel();
        myOrderDetailsModel = new GetMyOrderDetailsModel();
        getMyReportsListModel = new GetMyReportsListModel();
        myDiagnosticReportsWebViewModel = new MyDiagnosticReportsWebViewModel();
        diagnosticInvestigationsListModel = new DiagnosticInvestigationsListModel() ;
        sendTheDiagnosticOrderModel = new SendTheDiagnosticOrderModel();
        linkPreferredFacilityModel = new LinkPreferredFacilityModel();
        paytmService = new PaytmService();
        dashboardModel = new DashboardModel();
        helpModel = new HelpModel();
        autoLinkLoginIDFacilityModel = new AutoLinkLoginIDFacilityModel();
        opdSheetListModel = new OPDSheetListModel();
        dischargeSummaryListModel = new DischargeSummaryListModel();
        utilsModel = new UtilsModel();
    }

    /**
     * Left empty, as is destroy below: the held models are already built by the constructor and
     * are not passed either lifecycle call.
     */
    @Override
    public void initialize() {
    }

    @Override
    public void destroy() {

    }

    public LoginModel getLoginModel() {
        return loginModel;
    }

    /**
     * Despite its name this returns the UpdateProfileModel. The GetProfileDataModel is reached
     * through getProfileDataModel below, so code that reads a profile and code that saves one use
     * two separate objects.
     */
    public UpdateProfileModel getUserProfileModal() {
        return updateProfileModel;
    }

    public GetProfileDataModel getProfileDataModel() {
        return getProfileDataModel;
    }

    public GetFacilityLocationModel getFacilityLocationModel(){
        return getFacilityLocationModel;
    }

    public GetStateCityModel getStateCityModel(){
        return getStateCityModel;
    }

    public LinkLoginIDFacilityModel getLinkLoginIDFacilityModel() {
        return linkLoginIDFacilityModel;
    }

    public GetHospitalsLinkedListModel getHospitalsLinkedListModel() {
        return getHospitalsLinkedListModel;
    }

    public FirebaseInstanceModel getFirebaseInstanceModel(){
        return firebaseInstanceModel;
    }

    /**
     * Backed by the field myOrderListModel, whose name drops the Get prefix of its type; the same
     * holds for myOrderDetailsModel in the next getter.
     */
    public GetMyOrderListModel getMyOrderListModel(){
        return myOrderListModel;
    }

    public GetMyOrderDetailsModel getMyOrderDetailsModel(){
        return myOrderDetailsModel;
    }

    public GetMyReportsListModel getMyReportsListModel(){
        return getMyReportsListModel;
    }

    public MyDiagnosticReportsWebViewModel getMyDiagnosticReportsWebViewModel(){
        return myDiagnosticReportsWebViewModel;
    }

    public DiagnosticInvestigationsListModel getDiagnosticInvestigationsListModel(){
        return diagnosticInvestigationsListModel;
    }

    public SendTheDiagnosticOrderModel getSendTheDiagnosticOrderModel(){
        return sendTheDiagnosticOrderModel;
    }

    public LinkPreferredFacilityModel getLinkPreferredFacilityModel(){
        return linkPreferredFacilityModel;
    }

    /**
     * Held and returned the same way as the models, although its type is a service; one
     * PaytmService instance serves every caller of this holder.
     */
    public PaytmService getPaytmService(){
        return  paytmService;
    }

    public DashboardModel getDashboardModel(){
        return dashboardModel;
    }

    public HelpModel getHelpModel(){
        return helpModel;
    }

    public AutoLinkLoginIDFacilityModel getAutoLinkLoginIDFacilityModel() { return autoLinkLoginIDFacilityModel; }

    public OPDSheetListModel getOpdSheetListModel() {
        return opdSheetListModel;
    }

    public DischargeSummaryListModel getDischargeSummaryListModel() {
        return dischargeSummaryListModel;
    }

    /**
     * Returns the shared UtilsModel, so its networkRequestID and any state set by its response
     * callback persist between addUserActivityLog calls made through this holder.
     */
    public UtilsModel getUtilsModel(){
        return utilsModel ;
    }
}
