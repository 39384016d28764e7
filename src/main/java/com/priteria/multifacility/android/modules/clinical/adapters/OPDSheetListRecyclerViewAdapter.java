/*
 * Lists OPD sheet records in a RecyclerView and opens a record's PDF when its card is tapped. A
 * null entry in the list becomes a progress row, and every other entry becomes a card showing
 * patient, date, facility, department and doctor. The facility logo is fetched with login headers,
 * or replaced by a coloured letter badge when the record has no logo path. A tap checks storage
 * permission, then ViewHolder.getDocument starts a DownLoadFileModel download, and update reads
 * that model's state to open the saved file in a PDF viewer or show a message. setOpdSheetFragment
 * must be called before any tap, because permission requests, messages and the viewer launch all
 * go through that fragment.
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
import com.priteria.multifacility.android.modules.clinical.fragments.OPDSheetFragment;
import com.priteria.multifacility.android.modules.clinical.models.OPDSheetListModel;
import com.priteria.multifacility.android.utils.PermissionUtil;
import com.mx.ralvivik.clinical.MxServerClinicalData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.priteria.multifacility.android.defines.AppDefines;

public class OPDSheetListRecyclerViewAdapter extends CustomRecyclerViewAdapter
{
    /**
     * Request code passed with every storage permission request made through the fragment.
     */
    private static final int REQUEST_WRITE_STORAGE = 2;
    private OPDSheetListModel opdSheetListModel;
    private UtilsModel utilsModel;
    private LocalModel localModel;
    /**
     * Backing list, returned as the same object by getArrayListAdapter; null entries stand for
     * progress rows.
     */
    private ArrayList<MxServerClinicalData> opdSheetList;
    private OPDSheetFragment opdSheetFragment;
    /**
     * Holds the most recently shown permission rationale snackbar.
     */
    private Snackbar snackbar;
    /**
     * The list is stored as given, and the three models come from the app controller's model
     * facade.
     */
    public OPDSheetListRecyclerViewAdapter(Context mContext, ArrayList<MxServerClinicalData> arrayListAdapter,
                                           RecyclerView recyclerView)
    {
        super(mContext,recyclerView);
        opdSheetList = arrayListAdapter;
        localModel = AppController.getInstance().getModelFacade().getLocalModel();
        opdSheetListModel = AppController.getInstance().getModelFacade()
                .getRemoteModel().getOpdSheetListModel();
        utilsModel = AppController.getInstance().getModelFacade().getRemoteModel().getUtilsModel();
    }

    /**
     * View type 1 inflates an OPD sheet card, and 0 gets the superclass's progress row; any other
     * type returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if(viewType == 1)
        {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.opdsheet_list_item, parent, false);
            vh = new ViewHolder(v);
        }

        else if (viewType == 0)
        {
            vh = getProgressBarLayout(parent);
        }
        return vh;
    }

    /**
     * Progress holders are detected inside the first branch, so only card holders reach the text
     * and logo binding. Any exception thrown while binding is printed, and the row keeps whatever
     * was set before the failure.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        try {
            if (holder instanceof RecyclerView.ViewHolder)
            {
                // Fetched before the holder type is checked, but a progress row's null entry is
                // never dereferenced.
                final MxServerClinicalData mxServerClinicalData = opdSheetList.get(position);

                if(holder instanceof  CustomRecyclerViewAdapter.ProgressViewHolder)
                {
                    ((ProgressViewHolder)holder).progressBar.setIndeterminate(true);
                }
                else
                {
                    final ViewHolder viewHolder = (ViewHolder) holder;
                    viewHolder.patientName.setText(mxServerClinicalData.getPatientName());
                    // The transaction date is reformatted by changeDate before display.
                    viewHolder.opdDate.setText(changeDate(mxServerClinicalData.getFormattedTxnDate()));
                    viewHolder.facilityName.setText(mxServerClinicalData.getFacilityName());
                    // The department is shown inside square brackets, e.g. "Cardiology" becomes
                    // "[Cardiology]".
                    viewHolder.doctorDepartment.setText("["+mxServerClinicalData.getDepartment()+"]");
                    viewHolder.primaryDoctor.setText(mxServerClinicalData.getPrimaryDoctorName());
                    // A non-empty logo path selects the network image, and a null or empty path
                    // selects the letter badge.
                    if(mxServerClinicalData.getFacilityLogo() != null && !mxServerClinicalData.getFacilityLogo().equals(""))
                    {
                        // The logo path is appended directly after "ws/feature", so a path of
                        // "/logo.png" gives AppDefines.URL + "ws/feature/logo.png".
                        String url = AppDefines.URL + "ws/feature"+mxServerClinicalData.getFacilityLogo();
                        Log.d("LOGO URL = ",url);
                        // Tagging the view with its URL lets the callback tell whether the view
                        // still belongs to this row when the image arrives.
                        viewHolder.facilityLogo.setTag(url);

                        AjaxCallback<Bitmap> cb = new AjaxCallback<Bitmap>()
                        {
                            @Override
                            public void callback(String url, Bitmap bm, AjaxStatus status)
                            {
                                // A recycled view may have been rebound to another row or cleared
                                // by the letter-badge branch, so a bitmap whose URL no longer
                                // matches the tag is dropped.
                                if (url.equals(viewHolder.facilityLogo.getTag()))
                                {
                                    viewHolder.facilityLogo.setImageBitmap(bm);
                                }
                            }
                        };
                        // Image requests use the main activity's SSL socket factory.
                        AjaxCallback.setSSF(AppController.getInstance().getMainActivity().getSSLSocketFactory());

                        // loginID is sent whenever it is set, independently of the userKey
                        // headers.
                        if(localModel.getLoginID()!=null)
                        {
                            cb.header("loginID",localModel.getLoginID());
                        }
                        // The remaining headers are added only together, and only when a user key
                        // exists; getVerCode must then be non-null.
                        if(localModel.getUserKey()!=null)
                        {
                            cb.header("loginSource","Google");
                            cb.header("source","MednetMobileApp");
                            cb.header("userKey", localModel.getUserKey());
                            cb.header("appVersion", localModel.getVerCode().toString());
                            cb.header("appOSType","ANDROID");

                        }
                        // The bitmap is kept in both the memory and the file cache.
                        cb.url(url).memCache(true).fileCache(true);
                        aQuery.id(viewHolder.facilityLogo).progress(R.drawable.hospital)
                                .ajax(url,Bitmap.class,0L,cb);
                    }
                    else
                    {
                        // Clearing the tag makes any logo request still in flight for this view
                        // fail the tag check.
                        viewHolder.facilityLogo.setTag(null);
                        // Requires a non-empty facility name.
                        String firstLetter = String.valueOf(mxServerClinicalData.getFacilityName().charAt(0));
                        ColorGenerator generator = ColorGenerator.MATERIAL;
                        // ColorGenerator picks the colour from the data object as its key, so the
                        // same object gets the same colour each time it is bound.
                        int color = generator.getColor(mxServerClinicalData);
                        TextDrawable drawable = TextDrawable.builder().buildRound(firstLetter,color);
                        viewHolder.facilityLogo.setImageDrawable(drawable);
                    }
                }

            }
            else if (holder instanceof ProgressViewHolder)
            {
                ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
                progressViewHolder.progressBar.setIndeterminate(true);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Null entries map to 0 (progress row) and non-null entries to 1 (card), matching
     * onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return opdSheetList.get(position) == null ? 0
                : (opdSheetList.get(position) != null ? 1 : -1);
    }
    public ArrayList<MxServerClinicalData> getArrayListAdapter() {
        return opdSheetList;
    }

    @Override
    public int getItemCount()
    {
        return opdSheetList.size();
    }

    /**
     * Binds one card and handles its tap, acting as the view that DownLoadFileModel reports back
     * to through update.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,AbstractView
    {
        public TextView visitType;
        public TextView patientName;
        public TextView primaryDoctor;
        public TextView doctorDepartment;
        public TextView opdDate;
        public TextView facilityName;
        public ImageView facilityLogo;
        CardView cvOPDSheetList;
        /**
         * The record whose PDF this holder last requested, read again by update to locate the
         * file.
         */
        private Long recordID;
        /**
         * A new model is created for each download.
         */
        private DownLoadFileModel downLoadFileModel;


        public ViewHolder(View view)
        {
            super(view);
            patientName = (TextView)view.findViewById(R.id.patientNameTextView);
            primaryDoctor = (TextView)view.findViewById(R.id.primaryDoctorTextView);
            doctorDepartment = (TextView)view.findViewById(R.id.doctorDepartmentTextView);
            opdDate = (TextView) view.findViewById(R.id.opdDateTextView);
            facilityName = (TextView)view.findViewById(R.id.facilityNameTextView);
            cvOPDSheetList = (CardView)view.findViewById(R.id.opdSheetCardView);
            facilityLogo = (ImageView)view.findViewById(R.id.facilityLogo);
            // The whole card is clickable, not a single child view.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v)
        {
            // A negative adapter position means the holder is no longer bound to a row, so the tap
            // is ignored.
            if (getAdapterPosition()>=0)
            {
                // recordID is this row's field. update() builds the file name from the record
                // this row clicked last.
                recordID = getArrayListAdapter().get(getAdapterPosition()).getRecordID();
                PermissionUtil.checkPermission(AppController.getInstance().getMainActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,new PermissionUtil.PermissionAskListener() {
                    // Only onPermissionGranted downloads at once; the other branches ask for
                    // permission or point to settings, and the user must tap again afterwards.
                    @Override
                    public void onNeedPermission()
                    {
                        opdSheetFragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_WRITE_STORAGE);
                    }

                    @Override
                    public void onPermissionPreviouslyDenied()
                    {
                        // Shown when the user refused before: the snackbar stays until its OK
                        // action asks again.
                        snackbar = Snackbar.make(
                                v,
                                R.string.perm_rationale_write_storage,Snackbar.LENGTH_INDEFINITE
                        ).setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                opdSheetFragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_WRITE_STORAGE);
                            }
                        });
                        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(3);
                        snackbar.show();
                    }

                    @Override
                    public void onPermissionDisabled() {
                        // When the permission can no longer be requested from a dialog, OK opens
                        // this app's details page in system settings.
                        snackbar = Snackbar.make(
                                v,
                                R.string.perm_rationale_write_storage_for_dont_show_again,Snackbar.LENGTH_INDEFINITE
                        ).setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", opdSheetFragment
                                        .getActivity().getPackageName(), null);
                                intent.setData(uri);
                                opdSheetFragment.startActivity(intent);
                            }
                        });
                        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(3);
                        snackbar.show();
                    }

                    @Override
                    public void onPermissionGranted()
                    {
                        getDocument(recordID);
                    }
                });

                // Logged on every tap with a valid position, whether or not the download starts.
                utilsModel.addUserActivityLog("OPENED OPD SHEET PDF REPORT");
            }
        }
        /**
         * Builds the PDF endpoint from the record ID and passes URL, form name "OPDSheet" and the
         * ID to the model, with this holder registered as its view.
         */
        public void getDocument(Long recordID)
        {
            downLoadFileModel = new DownLoadFileModel();
            downLoadFileModel.registerView(this);
            String opdsheetURL = String.format(AppDefines.URL + "ws/feature/clinical/OPDSheet/PDF/%s", recordID);
            String formName = "OPDSheet";
            downLoadFileModel.execute(opdsheetURL,formName,String.valueOf(recordID));
        }
        @Override
        public void update()
        {
            boolean isIntentSafe=true;
            downLoadFileModel.unRegisterView(this);
            if (downLoadFileModel.getState() ==  1)
            {
                // For recordID 42 this is OPDSheet_42.pdf, read from <app
                // files>/MEDNET/OPDSheet.
                String fileName = "OPDSheet" + '_' +
                        String.valueOf(recordID) +'.'+"pdf";
                // The download location is resolved under the app's internal files directory.
                String filesDirectory = getContext().getFilesDir().toString();

                File folder = new File(filesDirectory, "MEDNET"
                        +File.separator+ "OPDSheet");
                File fOut = new File(folder,fileName);
                // File.length returns 0 for a missing file as well as an empty one, so both cases
                // show the empty-file message.
                if (fOut.length()!=0)
                {

                    // The file is shared through the app's FileProvider authority as a content
                    // URI, and the read-grant flag lets the viewer open it.
                    Uri path = FileProvider.getUriForFile(getContext(), AppController.getInstance().getMainActivity().getString(R.string.file_provider_authority), fOut);
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    pdfIntent.setDataAndType(path, "application/pdf");
                    pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    PackageManager packageManager = opdSheetFragment.getActivity()
                            .getPackageManager();
                    // Checking for a matching activity first avoids startActivity failing when no
                    // PDF viewer is installed.
                    List<ResolveInfo> activities = packageManager.queryIntentActivities(pdfIntent, 0);
                    isIntentSafe = activities.size() > 0;
                    if(isIntentSafe)
                    {
                        opdSheetFragment.getActivity().startActivity(pdfIntent);
                    }
                    else
                    {
                        UIController.getInstance().displayMessage(opdSheetFragment.getString(R.string.PDF_viewer_missing));
                    }

                }
                else
                {
                    UIController.getInstance().displayMessage(opdSheetFragment.getString(R.string.PDF_file_empty));
                }

            }
            else if(downLoadFileModel.getState() == 2)
            {
                UIController.getInstance().displayMessage(opdSheetFragment.getString(R.string.server_error));
            }
            else if(downLoadFileModel.getState() == 3)
            {
                UIController.getInstance().displayMessage(opdSheetFragment.getString(R.string.internet_not_available));
            }
            else if (downLoadFileModel.getState() == 7)
            {
                UIController.getInstance().displayMessage(opdSheetFragment.getString(R.string.msg_no_data_found));
            }
            else if (downLoadFileModel.getState() == 6)
            {
                // Code 6 ends the session through the app controller instead of showing a message.
                AppController.getInstance().timeOutSession();
            }
            else if (downLoadFileModel.getState() == 19)
            {
                // Code 19 asks the fragment to offer an app upgrade.
                opdSheetFragment.openDialogToUpgradeApp();
            }
        }
    }
    /**
     * Parses the input as "yyyy-MM-dd" and returns it as "dd MMM yyyy" with the default locale's
     * short month name, so day 05 of month 03 becomes "05 Mar" followed by the year. A parse
     * failure is printed, and formatting then runs on a null date.
     */
    private String changeDate(String date)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date testDate = null;
        try {
            testDate = sdf.parse(date);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
        return formatter.format(testDate);
    }

    /**
     * Must be called before any card is tapped or a download reports back, since those paths use
     * this fragment.
     */
    public void setOpdSheetFragment(OPDSheetFragment opdSheetFragment) {
        this.opdSheetFragment = opdSheetFragment;
    }
}
