/*
 * Parent dashboard fragment: it lists the parent's children in a spinner, shows the selected
 * child's photo and opens the parent screens from image buttons. onCreateView reads the session
 * and starts StudentLoad, which fills the spinner with "Name-SRNNo" entries from the local SQLite
 * database for the school, mobile and year. Choosing an entry stores its SRNNo in a static field
 * and runs getStudentImage to show that child's latest photo. Four of the buttons pass the stored
 * SRNNo to the screen they open. The host activity must implement OnFragmentInteractionListener,
 * or onAttach throws.
 */
package saini.schoolmate.Parents;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import dao.DatabaseOpenHelper;

import dbconnect.SessionManager;

import java.io.IOError;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import saini.schoolmate.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ParentsDashboard.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ParentsDashboard#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ParentsDashboard extends Fragment {
    /**
     * Bundle keys used by newInstance to store the two arguments and by onCreate to read them
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    Spinner spnrStudentName;
    private String mParam1;
    private String mParam2;
    String SchCd;
    String UserName;
    String Ac_year;
    ProgressDialog progressBar;
    ImageButton imgNoticeBoard;
    ImageButton imgEventGallery;
    ImageButton ImgHomeWork;
    ImageButton ImgAttendance;
    ImageButton ImgSchoolDiary;
    ImageButton ImgAcademicProgress;
    /**
     * Static, so it is shared by every instance of this fragment and keeps its value until the
     * next spinner selection; it is "" until the first one, and buttons clicked before then pass
     * "".
     */
    private static String SRNNo="";
    // getting school details
    SessionManager session;
    String BlkCd;
    ImageView imgStudent;

    private OnFragmentInteractionListener mListener;

    /**
     * A public no-argument constructor lets the framework recreate the fragment; arguments travel
     * in the bundle instead.
     */
    public ParentsDashboard() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ParentsDashboard.
     */
    public static ParentsDashboard newInstance(String param1, String param2) {
        ParentsDashboard fragment = new ParentsDashboard();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments set here are kept across recreation and read back in onCreate.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was built with the constructor rather than newInstance, leaving
        // both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_blockdashboard, container, false);
        // The dialog is shown in StudentLoad.onPreExecute and dismissed in its onPostExecute.
        progressBar = new ProgressDialog(getContext(), R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Session class instance
        session = new SessionManager(getContext());
        session.checkLogin();
        // get user data from session
        HashMap<String, String> user = session.getUserDetails();
        String Moblie = user.get("Phone");
        // The session's "email" value is used as the Mobile key when the children are queried.
        UserName= user.get("email");
        SchCd= user.get("UDISECOCE");
        Ac_year =user.get("AC_Year");
        BlkCd = user.get("BlkCd");
        String AccType=user.get("AccType");
        spnrStudentName=(Spinner)view.findViewById(R.id.spnrStudentName);
        imgStudent = (ImageView)view.findViewById(R.id.ImgStudent);
        StudentLoad studentLoad = new StudentLoad();
        // Runs in the background; the spinner stays empty until onPostExecute sets its adapter,
        // after which the spinner's selection triggers the image load.
        studentLoad.execute("");

        spnrStudentName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guards against running with no entries, since getSelectedItem would have nothing
                // to return.
                if (spnrStudentName.getCount()>0)
                {SRNNo = spnrStudentName.getSelectedItem().toString().split("-")[1];
                    getStudentImage getStudentImage = new getStudentImage();
                    getStudentImage.execute("");

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        imgNoticeBoard =(ImageButton)view.findViewById(R.id.imgNoticeBoard);
        imgNoticeBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with no extras; the notice screen reads the school and year from the
                // session itself.
                Intent i = new Intent(getContext(), ParentViewNoticeBoard.class);
                startActivity(i);
            }
        });

        imgEventGallery =(ImageButton)view.findViewById(R.id.ImgEventGallery);
        imgEventGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also opened with no extras.
                Intent i = new Intent(getContext(), saini.schoolmate.EventGallery.Images.GridViewActivity.class);
                startActivity(i);
            }
        });

        ImgHomeWork=(ImageButton)view.findViewById(R.id.ImgHomeWork);
        ImgHomeWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), ParentsHomeWork.class);
                Bundle bundle = new Bundle();
                // Passes the SRNNo of the most recent selection, the same for the three buttons
                // below.
                bundle.putString("SRNNo", SRNNo);
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        ImgAttendance=(ImageButton)view.findViewById(R.id.ImgAttendance);
        ImgAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), ParentsViewAttendance.class);
                Bundle bundle = new Bundle();
                bundle.putString("SRNNo", SRNNo);
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        ImgSchoolDiary=(ImageButton)view.findViewById(R.id.ImgSchoolDiary);
        ImgSchoolDiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), ParentsStudentDiary.class);
                Bundle bundle = new Bundle();
                bundle.putString("SRNNo", SRNNo);
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        ImgAcademicProgress=(ImageButton)view.findViewById(R.id.ImgAcademicProg);
        ImgAcademicProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), ParentsViewAcademicProgress.class);
                Bundle bundle = new Bundle();
                bundle.putString("SRNNo", SRNNo);
                i.putExtras(bundle);
                startActivity(i);
            }
        });

        return view;
    }


    /**
     * Forwards the uri to the host activity only while attached, since mListener is null before
     * onAttach and after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so an unsuitable host is found at once rather than at the first
        // callback.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity it has left.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Loads the photo for the current SRNNo from the local StudentImg table.
     */
    public class getStudentImage extends AsyncTask<String,Void,Integer>
    {
        /**
         * Set by doInBackground and read by onPostExecute after it finishes.
         */
        byte[] img=null;
        @Override
        protected Integer doInBackground(String... params)
        {


            Integer result = 0;
            SQLiteDatabase db = new DatabaseOpenHelper(getContext()).getReadableDatabase();
            Cursor cursor = null;
            try {
                // Rows are ordered by imgid descending and only the first is read, so the photo
                // with the highest imgid wins.
                cursor = db.rawQuery("select ImgCont" +
                        "  from StudentImg " +
                        "where schcd =?  and ac_year =? and SRNNo=? "+ " order by imgid desc",
                        new String[]{String.valueOf(SchCd), String.valueOf(Ac_year), String.valueOf(SRNNo)});
                if( cursor !=null)
                {
                    if (cursor.moveToNext())
                    {
                        img =  cursor.getBlob(cursor.getColumnIndex("ImgCont"));
                        // Result is 1 only when a row was found; it stays 0 for no rows or an
                        // error.
                        result = 1;

                    }
                }
            } catch (Exception ex)
            {
                Log.d("Data Connnection",ex.getMessage());
            }
            finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();

                }
                if (db != null && db.isOpen()) {
                    db.close();

                }
            }
            return result;
        }
        @Override
        protected void onPostExecute(Integer r)
        {
            // A found row with a null blob changes nothing; on 0 the toast is shown only if the
            // fragment still has a context.
            if(r == 1)
            {
                if (img!=null)
                {
                    Bitmap bmp = BitmapFactory.decodeByteArray(img, 0, img.length);
                    imgStudent.setImageBitmap(bmp);
                }
            }
            else if (getContext() != null)
            {
                Toast.makeText(getContext(), "Failed to fetch data!", Toast.LENGTH_SHORT).show();

            }

        }
    }

    /**
     * Fills studentNames in the background and hands them to the spinner on the UI thread.
     */
    public class StudentLoad extends AsyncTask<String,String,String>
    {
        List<String> studentNames = new ArrayList<>();
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is up while the query
            // runs.
            progressBar.show();

        }
        @Override
        protected void onPostExecute(String r)
        {
            try
            {
                ArrayAdapter<String> examAttendanceAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, studentNames);
                examAttendanceAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
                spnrStudentName.setAdapter(examAttendanceAdapter);
                // The catch below makes sure the dialog is dismissed even if building the adapter
                // throws.
                if (progressBar.isShowing())
                    progressBar.dismiss();


            }catch (Exception e)
            {
                if (progressBar.isShowing())
                    progressBar.dismiss();
            }
        }
        @Override
        protected String doInBackground(String... params)
        {

            SQLiteDatabase db = new DatabaseOpenHelper(getContext()).getReadableDatabase();
            Cursor cursor = null;
            String studentName = "";
            try {
                // Children are ordered by name, which sets the spinner order and so which child is
                // first.
                cursor = db.rawQuery("select StudentName,SRNNo from  STEPS_STUDATA" +
                        " where SchCD =?"+
                        "   and  Mobile =?"+
                        "   and   Ac_Year=? order by StudentName",
                        new String[]{String.valueOf(SchCd), String.valueOf(UserName), String.valueOf(Ac_year)});
                // looping through all rows and adding to list
                if( cursor !=null)
                {
                    while (cursor.moveToNext())
                    {
                        studentName =  cursor.getString(cursor.getColumnIndex("StudentName"));
                        // Builds each entry as name, hyphen, SRNNo, e.g. "Asha" and "1234" give
                        // "Asha-1234", the form the selection listener splits.
                        studentName += "-" + cursor.getString(cursor.getColumnIndex("SRNNo"));
                        studentNames.add(studentName);
                    }

                }}catch (IOError e)
            {
                // Every catch only logs; the list keeps the rows read before the failure, and the
                // spinner shows those.
                Log.d("alex", e.getMessage().toString());

            } catch (AndroidRuntimeException e) {
                Log.d("alex", e.getMessage().toString());
            } catch (NullPointerException e) {
                Log.d("alex", e.getMessage().toString());
            } catch (Exception ex)
            { Log.d("alex Date Error", ex.getMessage().toString());
            }
            finally {
                // The cursor and database are closed whether or not the query succeeded.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();

                }
                if (db != null && db.isOpen()) {
                    db.close();

                }
            }
            return "";
        }
    }

}
