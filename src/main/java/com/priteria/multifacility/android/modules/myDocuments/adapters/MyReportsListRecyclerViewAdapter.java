/*
 * Shows diagnostic report documents in a RecyclerView. A null entry in the backing list is drawn
 * as a progress-bar row, and any other entry as a report card. Binding fills the card's text and
 * reformats the received date. It then either loads the facility logo over HTTPS through
 * AndroidQuery, with login headers attached, or draws a round badge showing the facility's first
 * letter. Tapping a card stores the record ID in the local model, fires the report-details event
 * through AppController and logs the action. The list is kept by reference, so changes the caller
 * makes to it show up in getItemCount and binding.
 */
package com.priteria.multifacility.android.modules.myDocuments.adapters;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.common.models.UtilsModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.modules.myDocuments.fragments.MyDiagnosticReportsFragment;
import com.priteria.multifacility.android.modules.myDocuments.models.MyDiagnosticReportsWebViewModel;
import com.mx.brisarex.MxServerDocument;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.priteria.multifacility.android.defines.AppDefines;

public class MyReportsListRecyclerViewAdapter extends CustomRecyclerViewAdapter
{

    /**
     * Shared with the caller and read directly by binding, counting and clicks; null elements mark
     * loading rows.
     */
    private ArrayList<MxServerDocument> myReportList;
    private MyDiagnosticReportsWebViewModel myDiagnosticReportsWebViewModel;
    private MyDiagnosticReportsFragment myDiagnosticReportsFragment;
    private UtilsModel utilsModel;

    private LocalModel localModel;

    /**
     * Fetches the local model and two remote sub-models once from the AppController singleton; the
     * fragment is supplied separately through setMyDiagnosticReportsFragment.
     */
    public MyReportsListRecyclerViewAdapter(final Context context, ArrayList<MxServerDocument> arrayListAdapter,RecyclerView recyclerView)
    {
      super(context,recyclerView);
        this.myReportList = arrayListAdapter;

        AppController appController = AppController.getInstance();
        this.localModel = appController.getModelFacade().getLocalModel();
        myDiagnosticReportsWebViewModel = appController.getModelFacade().getRemoteModel().getMyDiagnosticReportsWebViewModel();
       utilsModel = appController.getModelFacade().getRemoteModel().getUtilsModel();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {


      RecyclerView.ViewHolder vh = null;
      // Matches getItemViewType: 1 inflates a report card, 0 builds the progress row, and any
      // other value leaves the holder null.
      if (viewType == 1)
      {
        //inflate your layout and pass it to view holder
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_reports_list_items, parent, false);
         vh = new ViewHolder(v);
      }
      else if(viewType == 0)
      {
         vh = getProgressBarLayout(parent);
      }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {

      if(holder instanceof RecyclerView.ViewHolder)
      {
        // Fetched before the holder type is checked, so for a progress row this is the null
        // loading entry and goes unused.
        MxServerDocument mxServerDocument = myReportList.get(position);

        if (holder instanceof ProgressViewHolder)
        {
          ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
        else {
          ViewHolder viewHolder = (ViewHolder) holder;

          viewHolder.tvReportDate.setText(changeDate(mxServerDocument.getFormattedRecordReceivedDate()));

          // The document name is shown in parentheses, e.g. "(Name)".
          viewHolder.tvReportName.setText("("+mxServerDocument.getDocumentName()+")");
          viewHolder.tvReportHospitalName.setText(mxServerDocument.getFacilityName());
          viewHolder.tvReportPersonName.setText(mxServerDocument.getPatientName());


          // The first serial token wins, the second is the fallback, and without either only the
          // type shows; with a token the text reads "Type  [ token ]", with two spaces before the
          // bracket.
          if(mxServerDocument.getMxServerSerialTokenNo() != null && !mxServerDocument.getMxServerSerialTokenNo().equals(""))
          {

            viewHolder.tvReportType.setText(mxServerDocument.getDocumentType() +"  [ "+mxServerDocument.getMxServerSerialTokenNo()+" ]");
          }
          else if(mxServerDocument.getMednetSerialTokenNo() != null && !mxServerDocument.getMednetSerialTokenNo().equals(""))
          {

            viewHolder.tvReportType.setText(mxServerDocument.getDocumentType() +"  [ "+mxServerDocument.getMednetSerialTokenNo()+" ]");
          }
          else
          {
            viewHolder.tvReportType.setText(mxServerDocument.getDocumentType());
          }

          if(mxServerDocument.getFacilityLogo() != null && !mxServerDocument.getFacilityLogo().equals(""))
          {
            // The logo path is appended straight after "ws/feature" with no separator added.
            String url =AppDefines.URL + "ws/feature"+mxServerDocument.getFacilityLogo();

            Log.d("LOGO URL = ",url);
            // The URL is kept as the view's tag so the async callback can check that the recycled
            // view still wants this image; if the holder has since been rebound, the tags differ
            // and the bitmap is dropped.
            viewHolder.ivReportHospitalLogo.setTag(url);
            AjaxCallback<Bitmap> cb = new AjaxCallback<Bitmap>()
            {
              @Override
              public void callback(String url, Bitmap bm, AjaxStatus status)
              {
                if (url.equals(viewHolder.ivReportHospitalLogo.getTag()))
                {
                  viewHolder.ivReportHospitalLogo.setImageBitmap(bm);
                }

              }
            };

            // The socket factory is set statically on AjaxCallback, so it applies to every
            // AndroidQuery request made after this call, not only this one.
            AjaxCallback.setSSF(AppController.getInstance().getMainActivity().getSSLSocketFactory());

            // The loginID header is added on its own, independent of the userKey block below; each
            // is sent only when its value is present.
            if(localModel.getLoginID() != null)
            {

              cb.header("loginID", localModel.getLoginID());

            }

             /* for authorization */
            if (localModel.getUserKey() != null)
            {

              cb.header("loginSource", "Google");
              cb.header("source", "MednetMobileApp");
              cb.header("userKey", localModel.getUserKey());
              // When a user key exists, the version code must be non-null here, because toString
              // is called on it.
              cb.header("appVersion", localModel.getVerCode().toString());
              cb.header("appOSType", "ANDROID");
            }

            // The bitmap is cached both in memory and on disk, so rebinding the same row can reuse
            // it without another download.
            cb.url(url).memCache(true).fileCache(true);

            // The hospital drawable is shown as the placeholder while the request is in flight,
            // and the callback above decides whether the result is applied.
            aQuery.id(viewHolder.ivReportHospitalLogo).progress(R.drawable.hospital).ajax(url, Bitmap.class, 0L, cb);
          }
          else
          {
            // Clearing the tag means a logo request still in flight from an earlier binding of
            // this view no longer matches, so it cannot overwrite the letter badge.
            viewHolder.ivReportHospitalLogo.setTag(null);
            String firstLetter = String.valueOf(mxServerDocument.getFacilityName().charAt(0));
            ColorGenerator generator = ColorGenerator.MATERIAL;
            // The badge colour is picked with the document object as its key, so the colour
            // follows that object rather than the facility name.
            int color = generator.getColor(mxServerDocument);

            TextDrawable drawable = TextDrawable.builder()
                    .buildRound(firstLetter, color);
            viewHolder.ivReportHospitalLogo.setImageDrawable(drawable);

          }
        }
      }
      else if (holder instanceof ProgressViewHolder)

        ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);


    }

  // A null entry stands for the loading row (0), any other entry for a report row (1)
  @Override
  public int getItemViewType(int position)
  {
    return myReportList.get(position) == null ? 0:  myReportList.get(position) != null ? 1 : -1;
      }

    public ArrayList<MxServerDocument> getArrayListAdapter()
    {
        return myReportList;
    }

    @Override
    public int getItemCount()
    {
        // The count includes loading rows, because they are null entries in the same list.
        return myReportList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        public TextView tvReportName;
        public TextView tvReportType;
        public TextView tvReportPersonName;
        public TextView tvReportHospitalName;
        public TextView tvReportDate;
        public CardView cvMyReportsList;
        public ImageView ivReportHospitalLogo;


        public ViewHolder(View view)
        {
            super(view);

            tvReportName = (TextView) view.findViewById(R.id.my_report_name_TV);
            tvReportType = (TextView) view.findViewById(R.id.my_report_type_TV);
            tvReportPersonName = (TextView) view.findViewById(R.id.my_report_person_name_TV);
            tvReportHospitalName = (TextView) view.findViewById(R.id.my_report_hospital_name_TV);
            tvReportDate = (TextView)view.findViewById(R.id.my_report_date_TV);
            cvMyReportsList = (CardView)view.findViewById(R.id.my_report_CV);
            ivReportHospitalLogo = (ImageView)view.findViewById(R.id.my_report_hospital_logo_IV);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {

          // getAdapterPosition returns NO_POSITION (-1) when the holder is no longer bound, so
          // clicks during removal or layout changes are ignored instead of indexing the list with
          // -1.
          if (getAdapterPosition() >=0)
          {

            MxServerDocument mxServerDocument = MyReportsListRecyclerViewAdapter.this.getArrayListAdapter().get(getAdapterPosition());
            // The selection is stored before the event fires, so it is already in the local model
            // when the details screen event is handled.
            AppController.getInstance().getModelFacade().getLocalModel().setSelectedRecordId(mxServerDocument.getRecordID());
            // Opens the web view report of the selected record
            AppController.getInstance().handleEvent(AppDefines.EVENT_ID_MY_DIAGNOSTIC_REPORTS_DETAILS_SCREEN);

            utilsModel.addUserActivityLog("OPENED DIAGNOSTIC WEB VIEW REPORT");

          }
        }
    }

    /**
     * Parses dd-MM-yyyy and re-formats it as dd MMM yyyy, with the month abbreviated in the
     * default locale; a null or unparseable value is returned unchanged after its stack trace is
     * printed.
     */
    private String changeDate(String date)
    {

      SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
      Date testDate = null;
      try {
        testDate = sdf.parse(date);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      if (testDate == null) {
        return date;
      }
      SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
      return formatter.format(testDate);
    }

    public void setMyDiagnosticReportsFragment(MyDiagnosticReportsFragment myDiagnosticReportsFragment)
    {
      this.myDiagnosticReportsFragment = myDiagnosticReportsFragment;
    }
}
