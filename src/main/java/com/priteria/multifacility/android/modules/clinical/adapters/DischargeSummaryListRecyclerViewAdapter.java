/*
 * Shows a list of discharge summary records as cards and opens a record's PDF when its card is
 * tapped. The list passed to the constructor is kept as is; null entries become loading-spinner
 * rows, and the other entries become cards whose facility logo is either a coloured first-letter
 * circle or a bitmap fetched with the main activity's SSL socket factory and login headers. A tap
 * checks the storage write permission, and when it is already granted the row's ViewHolder starts
 * a DownLoadFileModel download and registers itself as that model's view. update then reads the
 * model's state and either opens the file in a PDF viewer or shows a message. Permission requests,
 * messages and the viewer launch all go through the fragment set with setDischargeSummaryFragment.
 */
package com.priteria.multifacility.android.modules.clinical.adapters;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.adapters.CustomRecyclerViewAdapter;
import com.priteria.multifacility.android.common.fragments.AbstractView;
import com.priteria.multifacility.android.common.models.DownLoadFileModel;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.common.models.UtilsModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.controllers.UIController;
import com.priteria.multifacility.android.modules.clinical.fragments.DischargeSummaryFragment;
import com.priteria.multifacility.android.utils.PermissionUtil;
import com.mx.ralvivik.clinical.MxServerClinicalData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.priteria.multifacility.android.defines.AppDefines;

/*************************************************************************************
 * <h1>Classname DischargeSummaryListRecyclerViewAdapter </h1>
 * <p>Adapter for the discharge summary list shown in DischargeSummaryFragment
 * (layout discharge_summary_list_item)</p>
 ************************************************************************************/
public class DischargeSummaryListRecyclerViewAdapter extends CustomRecyclerViewAdapter {
    /**
     * Same list object the caller passed in, not a copy, so the caller's later changes show up
     * here once the adapter is notified; entries may be null.
     */
    private ArrayList<MxServerClinicalData> dischargeSummaryList;
    /**
     * Request code sent with every storage permission request made from this adapter, so the
     * fragment can tell this request's result apart.
     */
    private static final int REQUEST_WRITE_STORAGE = 2;
    private LocalModel localModel;
    private UtilsModel utilsModel;
    /**
     * Holds the most recently shown permission snackbar; it is shared by all rows, so each new
     * snackbar replaces the reference.
     */
    private Snackbar snackbar;
    /**
     * Stays null until setDischargeSummaryFragment is called, which must happen before any row is
     * tapped, since the click callbacks and update reach the fragment through this field.
     */
    private DischargeSummaryFragment dischargeSummaryFragment;
    /******************************************************************************
     * <h1>Classname DischargeSummaryListRecyclerViewAdapter:Constuctor </h1>
     * <p>Constructor for DischargeSummaryListRecyclerViewAdapter</p>
     * @param context as Context
     * @param arrayListAdapter as ArrayList
     * @param recyclerView as RecyclerView
     ******************************************************************************/
    public DischargeSummaryListRecyclerViewAdapter(Context context, ArrayList<MxServerClinicalData> arrayListAdapter, RecyclerView recyclerView) {
        super(context, recyclerView);
        dischargeSummaryList = arrayListAdapter;
        // Both models are fetched once here from the app-wide facade and reused for every row:
        // localModel for the logo request headers, utilsModel for the activity log written on each
        // tap.
        localModel = AppController.getInstance().getModelFacade().getLocalModel();
        utilsModel = AppController.getInstance().getModelFacade().getRemoteModel().getUtilsModel();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than 0 or 1; getItemViewType here only returns 0 or
        // 1.
        RecyclerView.ViewHolder vh = null;
        View v;
        // Type 1 is a real record; type 0 is a null placeholder that gets the progress holder
        // built by getProgressBarLayout, which this class inherits.
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.discharge_summary_list_item, parent, false);
            vh = new ViewHolder(v);
        } else if (viewType == 0) {
            vh = getProgressBarLayout(parent);
        }
        return vh;
    }

    /**
     * Binds one row. Any exception thrown while binding, such as one from an empty facility name
     * when its first letter is taken, is caught and printed, leaving the row with whatever fields
     * were already set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            if (holder instanceof RecyclerView.ViewHolder) {
                // For a placeholder row this is null, which does no harm because the progress
                // branch below does not read it.
                MxServerClinicalData mxServerClinicalData = dischargeSummaryList.get(position);
                if (holder instanceof ProgressViewHolder) {
                    ((ProgressViewHolder)holder).progressBar.setIndeterminate(true);
                } else {
                    final ViewHolder viewHolder = (ViewHolder)holder;
                    viewHolder.patientName.setText( mxServerClinicalData.getPatientName());
                    viewHolder.dischargeDate.setText(changeDate(mxServerClinicalData.getFormattedDischargeDate()));
                    viewHolder.admitDate.setText(changeDate(mxServerClinicalData.getFormattedAdmissionDate()));
                    viewHolder.facilityName.setText(mxServerClinicalData.getFacilityName());
                    viewHolder.doctorDepartment.setText("["+mxServerClinicalData.getDepartment()+"]");
                    viewHolder.primaryDoctor.setText(mxServerClinicalData.getPrimaryDoctorName());
                    // A null or empty logo path gets a round drawable with the facility name's
                    // first letter instead of a network image.
                    if(mxServerClinicalData.getFacilityLogo() == null || mxServerClinicalData.getFacilityLogo().equals("")) {
                        // Clearing the tag makes any logo request still pending for this recycled
                        // view fail the tag check in its callback, so it cannot overwrite the
                        // letter drawable.
                        viewHolder.facilityLogo.setTag(null);
                        String firstLetter = String.valueOf(mxServerClinicalData.getFacilityName().charAt(0));
                        ColorGenerator generator = ColorGenerator.MATERIAL; // or use DEFAULT
                        // The colour comes from the MATERIAL palette keyed on the record object,
                        // so it depends on that object rather than on the letter shown.
                        int color = generator.getColor(mxServerClinicalData);
                        TextDrawable drawable = TextDrawable.builder()
                                .buildRound(firstLetter, color);
                        viewHolder.facilityLogo.setImageDrawable(drawable);
                    }
                    else {
                        // The logo path is appended right after ws/feature with no separator
                        // added, so it has to begin with a slash.
                        String url = AppDefines.URL + "ws/feature"+mxServerClinicalData.getFacilityLogo();
                        Log.d("LOGO URL = ",url);
                        // The tag records which URL this view is now waiting for; the callback
                        // below compares against it.
                        viewHolder.facilityLogo.setTag(url);
                        AjaxCallback<Bitmap> cb = new AjaxCallback<Bitmap>() {
                            @Override
                            public void callback(String url, Bitmap bm, AjaxStatus status) {
                                // Views are recycled, so by the time the bitmap arrives this view
                                // may show another row; the bitmap is applied only if the view's
                                // tag still equals the URL that was requested.
                                if (url.equals(viewHolder.facilityLogo.getTag())) {
                                    viewHolder.facilityLogo.setImageBitmap(bm);
                                }
                            }
                        };
                        // The socket factory is set statically on AjaxCallback right before each
                        // logo request, so this request uses the main activity's SSL socket
                        // factory.
                        AjaxCallback.setSSF(AppController.getInstance().getMainActivity().getSSLSocketFactory());
                        if (localModel.getLoginID() != null) cb.header("loginID", localModel.getLoginID());
                        // The session headers are added only when a user key exists; the login id
                        // header is independent and is sent whenever a login id is present.
                        if (localModel.getUserKey() != null) {
                            cb.header("loginSource","Google");
                            cb.header("source", "MednetMobileApp");
                            cb.header("userKey", localModel.getUserKey());
                            // If getVerCode returns null, toString throws here and the catch below
                            // ends binding before the request is sent.
                            cb.header("appVersion", localModel.getVerCode().toString());
                            cb.header("appOSType", "ANDROID");
                        }
                        // The bitmap is cached both in memory and on file, so rows scrolled back
                        // into view can reuse it.
                        cb.url(url).memCache(true).fileCache(true);
                        // The hospital drawable is shown as a placeholder while the request runs,
                        // and the result goes to cb.
                        aQuery.id(viewHolder.facilityLogo).progress(R.drawable.hospital).ajax(url, Bitmap.class, 0L, cb);
                    }
                }
            } else if (holder instanceof ProgressViewHolder) {
                ProgressViewHolder progressViewHolder = (ProgressViewHolder)holder;
                progressViewHolder.progressBar.setIndeterminate(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are placeholders (type 0) and every other entry is a record (type 1),
        // matching the two branches of onCreateViewHolder.
        return dischargeSummaryList.get(position) == null ? 0 : dischargeSummaryList.get(position) != null?1:-1;
    }

    /**
     * getArrayListAdapter:This method is used to get the discharge summary list
     * @return dischargeSummaryList
     */
    public ArrayList<MxServerClinicalData> getArrayListAdapter() {
        return dischargeSummaryList;
    }

    @Override
    public int getItemCount() {
        // Counts placeholder entries too, so a trailing spinner row takes one position.
        return dischargeSummaryList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, AbstractView{
        public TextView admitDate;
        public TextView primaryDoctor;
        public TextView patientName;
        public TextView dischargeDate;
        public TextView facilityName;
        public TextView doctorDepartment;
        public ImageView facilityLogo;
        CardView cvOPDSheetList;
        /**
         * This row's last clicked record and its download. getDocument and update read them to
         * build the URL and the local file name.
         */
        private Long recordID;
        private DownLoadFileModel downLoadFileModel;

        public ViewHolder(View view) {
            super(view);
            patientName = (TextView) view.findViewById(R.id.patientNameTextView);
            primaryDoctor = (TextView) view.findViewById(R.id.primaryDoctorTextView);
            doctorDepartment = (TextView) view.findViewById(R.id.doctorDepartmentTextView);
            admitDate = (TextView) view.findViewById(R.id.admitDateTextView);
            dischargeDate = (TextView) view.findViewById(R.id.dischargeDateTextView);
            facilityName = (TextView) view.findViewById(R.id.facilityNameTextView);
            cvOPDSheetList = (CardView) view.findViewById(R.id.opdSheetCardView);
            facilityLogo = (ImageView) view.findViewById(R.id.facilityLogo);
            // The whole card is the click target.
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(final View v) {
            // getAdapterPosition returns -1 while the row is being removed or its data changed
            // without a new layout yet, so such taps are ignored instead of reading index -1.
            if(getAdapterPosition()>=0){
                // Saved in the field so the permission callback and update, which run later, use
                // the record that was tapped.
                recordID = getArrayListAdapter().get(getAdapterPosition()).getRecordID();
                PermissionUtil.checkPermission(AppController.getInstance().getMainActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtil.PermissionAskListener() {
                    @Override
                    public void onNeedPermission() {
                        // Requesting through the fragment delivers the user's answer to the
                        // fragment, not to this adapter, so nothing in this class continues after
                        // the user answers.
                        dischargeSummaryFragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                    }

                    @Override
                    public void onPermissionPreviouslyDenied() {
                        // Shown indefinitely with an OK action that asks again; this path is taken
                        // when the user has refused before.
                        snackbar = Snackbar
                                .make(v, R.string.perm_rationale_write_storage, Snackbar.LENGTH_INDEFINITE)
                                .setAction(android.R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dischargeSummaryFragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                                    }
                                });
                        // Lets the rationale text wrap to three lines instead of being cut short.
                        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setMaxLines(3);
                        snackbar.show();
                    }

                    @Override
                    public void onPermissionDisabled() {
                        snackbar = Snackbar
                                .make(v, R.string.perm_rationale_write_storage_for_dont_show_again, Snackbar.LENGTH_INDEFINITE)
                                .setAction(android.R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opens this app's details page in system settings, where
                                        // the user can turn the permission on by hand.
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", dischargeSummaryFragment.getActivity().getPackageName(), null);
                                        intent.setData(uri);
                                        dischargeSummaryFragment.startActivity(intent);
                                    }
                                });
                        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setMaxLines(3);
                        snackbar.show();
                    }

                    @Override
                    public void onPermissionGranted() {
                        // Only this path starts the download directly from the tap.
                        getDocument(recordID);
                    }
                });
                // Logged on every tap with a valid position, whatever the permission outcome.
                utilsModel.addUserActivityLog("OPENED DISCHARGE SUMM. PDF REPORT");
            }
        }

        /**
         * The record id fills the %s in the URL and is also passed as the name part. update
         * expects the file at MEDNET/DischargeSummary/DischargeSummary_<id>.pdf in the app's
         * files folder.
         */
        public void getDocument(Long recordID){
            // A fresh model per download, registered with this row, so update reads only this
            // download's state.
            downLoadFileModel = new DownLoadFileModel();
            downLoadFileModel.registerView(this);
            downLoadFileModel.execute(String.format(AppDefines.URL + "ws/feature/clinical/DischargeSummary/PDF/%s", recordID), "DischargeSummary", String.valueOf(recordID));
        }

        @Override
        public void update() {
            // Unregistered first so later changes of this model no longer reach this row.
            downLoadFileModel.unRegisterView(this);
            // State 1 leads to opening the file; each other listed state shows one message or
            // takes one action, and any state not listed is ignored.
            if (downLoadFileModel.getState() == 1) {
                String fileName = "DischargeSummary_"+String.valueOf(recordID)+".pdf";
                String filesDirectory = getContext().getFilesDir().toString();
                File folder = new File(filesDirectory,"MEDNET"+File.separator+"DischargeSummary");
                File fOut = new File(folder, fileName);
                // File.length returns 0 both for an empty file and for one that does not exist, so
                // either case shows the empty-file message.
                if (!(fOut.length()==0)){
                    // A content URI from the app's FileProvider, together with the read grant
                    // below, lets an outside viewer open a file in this app's private files
                    // folder.
                    Uri path = FileProvider.getUriForFile(getContext(), AppController.getInstance().getMainActivity().getString(R.string.file_provider_authority),fOut);
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    pdfIntent.setDataAndType(path, "application/pdf");
                    // CLEAR_TOP is set with setFlags first and the read grant is then added, so
                    // both flags end up on the intent.
                    pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    PackageManager packageManager = dischargeSummaryFragment.getActivity().getPackageManager();
                    // Checked before launching because startActivity throws when no app matches;
                    // with no PDF viewer installed the missing-viewer message is shown instead.
                    List<ResolveInfo> activities = packageManager.queryIntentActivities(pdfIntent, 0);
                    boolean isIntentSafe = activities.size() > 0;
                    if (isIntentSafe) {
                        dischargeSummaryFragment.getActivity().startActivity(pdfIntent);
                    } else
                        UIController.getInstance().displayMessage(dischargeSummaryFragment.getString(R.string.PDF_viewer_missing));
                } else {
                    UIController.getInstance().displayMessage(dischargeSummaryFragment.getString(R.string.PDF_file_empty));
                }
            } else if (downLoadFileModel.getState() == 2) {
                UIController.getInstance().displayMessage(dischargeSummaryFragment.getString(R.string.server_error));
            } else if (downLoadFileModel.getState() == 3) {
                UIController.getInstance().displayMessage(dischargeSummaryFragment.getString(R.string.internet_not_available));
            } else if (downLoadFileModel.getState() == 7) {
                UIController.getInstance().displayMessage(dischargeSummaryFragment.getString(R.string.msg_no_data_found));
            } else if (downLoadFileModel.getState() == 6) {
                // State 6 ends the session through AppController instead of showing a message.
                AppController.getInstance().timeOutSession();
            } else if (downLoadFileModel.getState() == 19) {
                // State 19 asks the fragment to offer an app upgrade.
                dischargeSummaryFragment.openDialogToUpgradeApp();
            }
        }
    }

    /**
     * Converts a dd-MM-yyyy string to dd MMM yyyy, where MMM is the short month name in the
     * device's default locale, so day 07 of month 11 becomes 07, the short name of the eleventh
     * month, then the year.
     */
    private String changeDate(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        // If parsing fails, the exception is printed and testDate stays null, so format then
        // throws and the catch in onBindViewHolder stops binding that row.
        Date testDate = null;
        try {
            testDate = sdf.parse(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
        return formatter.format(testDate);
    }

    public void setDischargeSummaryFragment(DischargeSummaryFragment dischargeSummaryFragment) {
        this.dischargeSummaryFragment = dischargeSummaryFragment;
    }
}
