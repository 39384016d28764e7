/*
 * Collects the preferred sample pick-up date, time and doctor name for a diagnostic order and
 * writes them into the shared local model that the app controller supplies. When the view is
 * built, the date field is set to today and the time field to an earliest slot: now plus the
 * facility's minimum lead time, rounded up to a half hour. Tapping a field or its icon opens a
 * date or time picker, and the result is reformatted back into that field. The next button runs
 * validate(), and only when it passes are the server-form date-time and the doctor name saved and
 * the payment-mode screen event raised.
 */
package com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.fragments.AbstractView;
import com.priteria.multifacility.android.common.fragments.BaseFragment;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.defines.AppDefines;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.dialogs.CollectionTimePickerDialog;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SamplePickUpDateTimeFragment extends BaseFragment implements AbstractView, View.OnClickListener {

    private EditText pickUpDateET;
    private EditText pickUpTimeET;
    private EditText preferredDoctorNameET;
    private ImageView pickUpDateIV;
    private ImageView pickUpTimeIV;
    /**
     * Default date for the date picker, filled by setDate just before the dialog is built; the
     * month is zero-based because DatePickerDialog expects that.
     */
    private int mYear, mMonth, mDay;
    /**
     * Set in initializeComponents; setTime uses it as the picker default when the time field is
     * empty, and as the picker minimum when the chosen date is today.
     */
    Calendar earliestPickUpTime;
    /**
     * Assigned in onCreate, which runs before onCreateView, so initializeComponents can read
     * facility data from it; the chosen date, time and doctor name are written back into it.
     */
    LocalModel localModel;
    Button pickUpNextBt;
    TextView facilityPickUpTimeTv, orderTotalAmountTv;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public SamplePickUpDateTimeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SamplePickUpDateTimeFragment.
     */
    public static SamplePickUpDateTimeFragment newInstance(String param1, String param2) {
        SamplePickUpDateTimeFragment fragment = new SamplePickUpDateTimeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The bundle is read back into mParam1 and mParam2 in onCreate.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // This shared model is fetched once per fragment instance; every later read and write in
        // this class goes through this reference, except isWithinFacilityPickupTime, which looks
        // it up again.
        localModel = AppController.getInstance().getModelFacade().getLocalModel();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The title is set again in onFragmentResume, so it is restored when this screen comes
        // back into view.
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.sample_pick_up_date_time));
        View view = inflater.inflate(R.layout.fragment_sample_pick_up_date_time, container, false);

        initializeComponents(view);

        return view;
    }

    private void initializeComponents(View view) {

        pickUpDateET = (EditText) view.findViewById(R.id.pickUpDateET);
        pickUpTimeET = (EditText) view.findViewById(R.id.pickUpTimeET);
        preferredDoctorNameET = (EditText) view.findViewById(R.id.preferred_doctor_name_ET);
        pickUpDateIV = (ImageView) view.findViewById(R.id.pickUpDateIV);
        pickUpTimeIV = (ImageView) view.findViewById(R.id.pickUpTimeIV);
        pickUpNextBt = (Button) view.findViewById(R.id.pick_up_next_bt);
        facilityPickUpTimeTv = (TextView) view.findViewById(R.id.facility_pick_up_time_tv);
        orderTotalAmountTv = (TextView) view.findViewById(R.id.order_total_amount_tv);

        Log.d("localName", localModel.getPickUpAddress());


        pickUpDateET.setOnClickListener(this);
        pickUpTimeET.setOnClickListener(this);

        pickUpDateIV.setOnClickListener(this);
        pickUpTimeIV.setOnClickListener(this);

        pickUpNextBt.setOnClickListener(this);

        // The total amount and the collection window text come straight from the model; the window
        // shown here is the same start and end that isWithinFacilityPickupTime later enforces.
        orderTotalAmountTv.setText(localModel.getTotalInvestigationAmount());
        facilityPickUpTimeTv.setText("Please note that Facility " + localModel.getFacilityName() + " has collection time between " + localModel.getCollectionStartTime() + "-" + localModel.getCollectionEndTime());

        // These patterns must match what is parsed later: dd-MM-yyyy is read by validate, setDate
        // and setTime, and hh:mm a is read by validate, isWithinFacilityPickupTime and
        // convertDateForServer.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String currentDate = sdf.format(new Date());

        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

        earliestPickUpTime = Calendar.getInstance();

        // This is the earliest allowed pick-up: now plus the facility's minimum lead in
        // minutes. It is computed once per view creation and reused as the time picker's default
        // and, for a pick-up today, its lower bound.
        earliestPickUpTime.add(Calendar.MINUTE, localModel.getSelectedFacilityMinimumPickupTime());

        // Worked rounding: 10:17 adds 13 to give 10:30, 10:45 adds 15 to give 11:00, 10:30 adds 0
        // and stays, and 10:00 adds 30 to give 10:30.
        int min = earliestPickUpTime.get(Calendar.MINUTE);

        // round up to the next half hour
        if (min > 30) {
            earliestPickUpTime.add(Calendar.MINUTE, (60 - min));

        } else {
            earliestPickUpTime.add(Calendar.MINUTE, (30 - min));
        }

        // Upper-casing the marker keeps the text matching the "PM" checks in validate and setTime.
        pickUpTimeET.setText(timeFormat.format(earliestPickUpTime.getTime()).toUpperCase());
        pickUpDateET.setText(currentDate);
        // Today's date is stored in the model as well, the same way changeDate stores a date
        // picked later.
        localModel.setPreferredPickupDateOnly(currentDate);
    }

    public void onButtonPressed(Uri uri) {
        // The callback is forwarded only when onAttach found a host that implements the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null, so onButtonPressed
        // does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops callbacks from reaching a host this fragment has left.
        mListener = null;
    }

    @Override
    public void update() {

    }

    @Override
    public void onFragmentResume() {
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.sample_pick_up_date_time));
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Each field and its icon share one branch, so both open the same picker.
        switch (id) {

            case R.id.pickUpDateET:

                setDate(pickUpDateET.getText().toString().trim());

                break;

            case R.id.pickUpDateIV:

                setDate(pickUpDateET.getText().toString().trim());

                break;

            case R.id.pickUpTimeET:

                // The time picker is passed the slot computed when the view was created, not a
                // fresh current time.
                setTime(earliestPickUpTime);

                break;

            case R.id.pickUpTimeIV:

                setTime(earliestPickUpTime);

                break;

            case R.id.pick_up_next_bt:

                // On failure validate has already shown a toast, so nothing is stored and the
                // screen stays.
                if (validate()) {
                    localModel.setPreferredPickupTime(convertDateForServer(pickUpDateET.getText().toString(), pickUpTimeET.getText().toString()));
                    localModel.setPreferredDoctorName(preferredDoctorNameET.getText().toString());
                    AppController.getInstance().handleEvent(AppDefines.EVENT_ID_SELECT_PAYMENT_MODE_SCREEN);
                }

                break;

        }

    }

    /**
     * Returns true only when both fields are filled, a pick-up on today or an earlier date meets
     * the minimum lead time, and the clock time lies inside the facility's collection window; any
     * exception during parsing also yields false.
     */
    private boolean validate() {

        boolean valid = true;

        try {

            String date = pickUpDateET.getText().toString();
            String time = pickUpTimeET.getText().toString();

            if (date.isEmpty()) {

                Toast.makeText(getActivity(), "Please select pick up date", Toast.LENGTH_LONG).show();
                valid = false;

            } else if (time.isEmpty()) {

                Toast.makeText(getActivity(), "Please select pick up time", Toast.LENGTH_LONG).show();
                valid = false;

            } else {

                // The field is expected as "hh:mm AM" or "hh:mm PM"; for "02:30 PM" the hour is
                // "02", the minute "30" and the marker "PM".
                String pickupHour = pickUpTimeET.getText().toString().split(" ")[0].split(":")[0];
                String pickupMin = pickUpTimeET.getText().toString().split(" ")[0].split(":")[1];
                String AMPM = pickUpTimeET.getText().toString().split(" ")[1];

                // convert the 12 hour clock value to 24 hour
                if (AMPM.equals("PM")) {
                    // Worked conversions: "12" PM gives 12 + 0 = 12, "03" PM gives 15, and "12" AM
                    // gives 0 on the other branch.
                    Integer hour24 = 12 + Integer.parseInt(pickupHour) % 12;
                    pickupHour = hour24.toString();
                } else {
                    Integer hour24 = Integer.parseInt(pickupHour) % 12;
                    pickupHour = hour24.toString();
                }

                Calendar cal = Calendar.getInstance();
                // Now plus the lead is the earliest acceptable instant; it is captured as a
                // timestamp before cal is changed further.
                cal.add(Calendar.MINUTE, localModel.getSelectedFacilityMinimumPickupTime());

                Timestamp currentTimeStampPlusLead = new Timestamp(cal.getTimeInMillis());

                // The picked hour and minute are placed on the calendar day reached after adding
                // the lead, giving the pick-up instant to compare against that earliest instant.
                cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(pickupHour));
                cal.set(Calendar.MINUTE, Integer.parseInt(pickupMin));

                Timestamp pickupTimeStamp = new Timestamp(cal.getTimeInMillis());
                Timestamp currentTimeStamp = new Timestamp(Calendar.getInstance().getTimeInMillis());

                // The date parses to midnight at the start of that day.
                Date testDate = new SimpleDateFormat("dd-MM-yyyy").parse(date);
                Timestamp dateTimeStamp = new Timestamp(testDate.getTime());


                // A midnight timestamp is after now only for a later day, so the lead check
                // applies to a date of today or earlier, and fails when the picked time comes
                // before now plus the lead.
                if (!dateTimeStamp.after(currentTimeStamp) && pickupTimeStamp.before(currentTimeStampPlusLead)) {

                    // Worked message: a lead of 90 gives "1 hrs and 30 mins" and 120 gives "2 hrs
                    // and 00 mins"; a lead of exactly 60 takes the else branch and reads "60
                    // mins".
                    if (localModel.getSelectedFacilityMinimumPickupTime() > 60) {
                        int quotient = localModel.getSelectedFacilityMinimumPickupTime() / 60;
                        int remainder = localModel.getSelectedFacilityMinimumPickupTime() % 60;
                        Toast.makeText(getActivity(), "Pick up time should be at least " + quotient + " hrs and " + (remainder == 0 ? "00" : remainder) + " mins after current time", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Pick up time should be at least " + localModel.getSelectedFacilityMinimumPickupTime() + " mins after current time", Toast.LENGTH_SHORT).show();
                    }

                    valid = false;

                } else if (isWithinFacilityPickupTime(pickUpTimeET.getText().toString()) == false) {

                    Toast.makeText(getActivity(), "Pick up time is not within facility pickup time range", Toast.LENGTH_SHORT).show();
                    valid = false;

                }
            }
        } catch (Exception ex) {
            // A date or time that cannot be read is not taken as checked.
            valid = false;
            ex.printStackTrace();
        }

        return valid;
    }

    /**
     * Compares clock times only: the facility start, the facility end and the picked time are each
     * parsed from 12-hour text and compared with inclusive bounds.
     */
    private boolean isWithinFacilityPickupTime(String pickupTime) {

        boolean withinRange = false;

        try {

            SimpleDateFormat format12Hour = new SimpleDateFormat("hh:mm a");
            SimpleDateFormat format24Hour = new SimpleDateFormat("HH:mm");

            Date collectionStartTime = format12Hour.parse(AppController.getInstance().getModelFacade().getLocalModel().getCollectionStartTime());
            // Formatting to HH:mm and parsing back puts each time on the same base day, so the
            // timestamps differ only by time of day.
            Timestamp collectionStartTimeStamp = new Timestamp(format24Hour.parse(format24Hour.format(collectionStartTime)).getTime());

            Date collectionEndTime = format12Hour.parse(AppController.getInstance().getModelFacade().getLocalModel().getCollectionEndTime());
            Timestamp collectionEndTimeStamp = new Timestamp(format24Hour.parse(format24Hour.format(collectionEndTime)).getTime());

            Date pickupTimeFormatted = format12Hour.parse(pickupTime);
            Timestamp pickupTimeStamp = new Timestamp(format24Hour.parse(format24Hour.format(pickupTimeFormatted)).getTime());

            // Both ends are inclusive, so a time equal to the start or the end counts as within
            // range.
            if ((pickupTimeStamp.after(collectionStartTimeStamp) || pickupTimeStamp.equals(collectionStartTimeStamp)) && (pickupTimeStamp.before(collectionEndTimeStamp) || pickupTimeStamp.equals(collectionEndTimeStamp))) {
                withinRange = true;
            }

        } catch (Exception ex) {
            // A parse failure leaves withinRange false, so validate rejects the time.
            ex.printStackTrace();
        }

        return withinRange;
    }

    /**
     * Opens a date picker limited to today through six days ahead, preset to the date in the field
     * when there is one, otherwise to today.
     */
    public void setDate(String userDate) {

        final Calendar c = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        // This calendar is used only as the picker's upper bound.
        cal.add(Calendar.DATE, 6);


        if (userDate.equals("")) {

            // Use the current date as the default date in the picker
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

        } else {

            // The field holds dd-MM-yyyy, so index 2 is the year, 1 the month and 0 the day.
            String[] splitDate = userDate.split("-");

            // Use the user date as the default date in the picker
            mYear = Integer.parseInt(splitDate[2]);
            mMonth = Integer.parseInt(splitDate[1]) - 1;
            mDay = Integer.parseInt(splitDate[0]);

        }

        DatePickerDialog pickerDialog = new DatePickerDialog(getContext(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // The picker's month is zero-based, hence the + 1; changeDate turns month
                        // 3, day 7 into "07-03-yyyy" and also stores it in the model.
                        pickUpDateET.setText(changeDate(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth));

                    }
                }, mYear, mMonth, mDay);

        // Ten seconds before now is the lower bound, so today itself stays selectable.
        pickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 10000);
        pickerDialog.getDatePicker().setMaxDate(cal.getTimeInMillis());

        pickerDialog.show();

    }

    /**
     * Opens the collection time picker, preset to the field's time in 24-hour form, or to minTime
     * when the field is empty.
     */
    private void setTime(Calendar minTime) {

        int hour = 0;
        int minute = 0;

        if (pickUpTimeET.getText().toString().trim().equals("")) {

            //Minimum pickup time (Default)
            hour = minTime.get(Calendar.HOUR_OF_DAY);
            minute = minTime.get(Calendar.MINUTE);

        } else {

            String[] splitTimeWithAMPM = pickUpTimeET.getText().toString().trim().split(" ");
            String[] splitTime = splitTimeWithAMPM[0].split(":");

            //Time Selected by User
            hour = Integer.parseInt(splitTime[0]) % 12;
            minute = Integer.parseInt(splitTime[1]);

            if (splitTimeWithAMPM[1].equals("PM")) {

                hour = hour + 12;
            }
        }


        // The final false argument asks for 12-hour display, while the preset hour and minute
        // passed in are in 24-hour form.
        CollectionTimePickerDialog mTimePicker = new CollectionTimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                pickUpTimeET.setText(changeTime(selectedHour + ":" + selectedMinute));

            }
        }, hour, minute, false);

        mTimePicker.setTitle("Select Time");

        // The precomputed earliest time bounds a pick-up today only, as validate() treats it.
        if (pickUpDateET.getText().toString().equals(new SimpleDateFormat("dd-MM-yyyy").format(new Date())))
            mTimePicker.setMin(minTime.get(Calendar.HOUR_OF_DAY), minTime.get(Calendar.MINUTE));

        mTimePicker.show();
    }

    /**
     * Turns the picker's 24-hour "hour:minute" text into the field's form, e.g. "14:5" becomes
     * "02:05 PM".
     */
    private String changeTime(String time) {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date testDate = null;

        try {
            testDate = sdf.parse(time);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");

        return formatter.format(testDate).toUpperCase();
    }

    /**
     * Turns "year-month-day" from the date picker into dd-MM-yyyy and also stores the result in
     * the model as the preferred pick-up date.
     */
    private String changeDate(String date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date testDate = null;

        try {
            testDate = sdf.parse(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

        String newFormat = formatter.format(testDate);

        // set date
        localModel.setPreferredPickupDateOnly(newFormat);

        return newFormat;
    }

    /**
     * Joins the field texts and rewrites them for the server, e.g. "07-03-yyyy" and "02:30 PM"
     * become "yyyy-03-07 14:30:00".
     */
    private String convertDateForServer(String date, String time) {

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        Date testDate = null;

        try {
            testDate = sdf.parse(date + " " + time);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(testDate);

    }


    /**
     * A host activity implements this to receive the URI passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
