/*
 * Shows the credit notes for a chosen date range, fetched from the server, and lets the user
 * download each note's PDF or open a copy already saved on the device. onViewCreated finds the
 * views, sets the default range and the listeners, then fetches the list if the device is online.
 * A response is parsed into creditNotes, and checkIfInfoDownloded marks which notes have a saved
 * file before copying them into feed, the list the adapter displays. Downloads run in
 * DownloadService and report back through onReceiveResult, which updates the same two lists.
 */
package com.solrorex.fragment;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.TransportActivity;
import com.solrorex.adapter.InvoicesAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.Constants;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.CreditNoteModel;
import com.solrorex.service.DownloadResultReciver;
import com.solrorex.service.DownloadService;
import com.solrorex.utils.LogUtils;
import com.solrorex.utils.ToastUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreditNoteFragment extends BaseFragment implements DownloadResultReciver.Receiver{

    /**
     * Passed to DownloadService inside the download intent; it only delivers results here after
     * setReceiver(this) is called in onViewCreated.
     */
    public DownloadResultReciver resultReciver;
    private RecyclerView rvNote;
    private ProgressBar progressBar;
    private InvoicesAdapter creditAdapter;
    private MyPreferences myPreferences;
    private RelativeLayout llToDate,llFromDate;
    private Calendar fromCalendar = Calendar.getInstance();
    private Calendar toCalendar = Calendar.getInstance();
    private SimpleDateFormat dateFormatter;
    private String fromDate = "";
    private String toDate = "";
    /**
     * Holds the parsed notes and their downloaded flags; feed is rebuilt from it every time the
     * list changes.
     */
    private ArrayList<CreditNoteModel> creditNotes = new ArrayList<>();
    /**
     * The same list instance is handed to InvoicesAdapter, so it must be cleared and refilled in
     * place rather than reassigned.
     */
    private ArrayList<Object> feed = new ArrayList<>();
    private TextView tvFromDate, tvToDate;
    private FloatingActionButton fab;
    int fromDay;
    int fromMonth;
    int fromYear;
    int toDay;
    int toMonth;
    int toYear;

    /**
     * Gson needs this captured generic type because a plain List.class loses the element type, and
     * the parsed items would not be CreditNoteModel objects.
     */
    private Type creditNoteType = new TypeToken<List<CreditNoteModel>>() {}.getType();

    public static CreditNoteFragment getInstance() {
        return new CreditNoteFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View viewmain = inflater.inflate
                (R.layout.fragment_credit_note, container, false);
        myPreferences = new MyPreferences(getActivity());
        // The no-argument Handler binds to the looper of the thread running onCreateView, the main
        // thread.
        resultReciver = new DownloadResultReciver(new Handler());
        return viewmain;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Must run after initViews, because it writes to tvFromDate and tvToDate.
        updateViews();
        setListeners();
        if (GlobalElements.isConnectingToInternet(getActivity()))
            fetchCreditNote();
        else
            GlobalElements.showDialog(getActivity());

        resultReciver.setReceiver(this);
    }

    private void updateViews() {

        // The default range runs from eight days ago to today; for example, day 10 of a month
        // gives a start of day 2. fromDate and toDate use yyyy-MM-dd for the request, while the
        // labels use dd/MM/yyyy.
        fromCalendar.add(Calendar.DAY_OF_MONTH, -8);
        fromDate = GlobalElements.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "yyyy-MM-dd");
        toDate = GlobalElements.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "yyyy-MM-dd");

        tvToDate.setText("To: "+  GlobalElements.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "dd/MM/yyyy"));
        tvFromDate.setText("From: "+  GlobalElements.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "dd/MM/yyyy"));
    }

    private void setListeners() {
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        llFromDate.setOnClickListener(view -> {

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, y, m, d) -> {
                toDay = d;
                toMonth = m;
                toYear = y;
                // The picker's month is zero-based, so it is incremented and zero-padded; for
                // example, m=2 and d=5 give "-03-05".
                fromDate = y+"-"+String.format("%02d",(m+1))+"-"+String.format("%02d", d);
                fromCalendar.set(y, m, d);
                tvFromDate.setText("From: "+  GlobalElements.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "dd/MM/yyyy"));
                // Each date pick refetches at once with the new range.
                fetchCreditNote();
            }, fromCalendar.get(Calendar.YEAR),
                    fromCalendar.get(Calendar.MONTH),
                    fromCalendar.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.show();

            // Caps the start picker at the current end date, so the start cannot be picked after
            // the end. The cap applies even though it is set after show().
            if (!Validation.isNullOrEmpty(toDate)){
                datePickerDialog.getDatePicker().setMaxDate(toCalendar.getTimeInMillis());
            }

        });


        llToDate.setOnClickListener(view -> {

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, y, m, d) -> {
                toDay = d;
                toMonth = m;
                toYear = y;

                toDate = y+"-"+String.format("%02d",(m+1))+"-"+String.format("%02d", d);
                toCalendar.set(y, m, d);
                tvToDate.setText("To: "+GlobalElements.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "dd/MM/yyyy"));

                fetchCreditNote();
            }, toCalendar.get(Calendar.YEAR),
                    toCalendar.get(Calendar.MONTH),
                    toCalendar.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.show();

            if (!Validation.isNullOrEmpty(fromDate)) {
                // Likewise, the end picker cannot go earlier than the current start date.
                datePickerDialog.getDatePicker().setMinDate(fromCalendar.getTimeInMillis());
            }

        });

        fab.setOnClickListener(view -> {
            // Opens the add-note screen with request code CODE_REFRESH; onActivityResult refetches
            // when that screen returns CODE_REFRESH as its result code.
            startActivityForResult(new Intent(getActivity(), TransportActivity.class).putExtra("destination", "add_note").putExtra("name","Add Credit Note"), Constants.CODE_REFRESH);
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Constants.CODE_REFRESH) {
            fetchCreditNote();
        }
    }

    private void initViews(View view) {
        rvNote = view.findViewById(R.id.rvNote);
        progressBar = view.findViewById(R.id.pbLoading);
        llFromDate = view.findViewById(R.id.llFromDate);
        llToDate = view.findViewById(R.id.llToDate);
        tvFromDate = view.findViewById(R.id.tvFromDate);
        tvToDate = view.findViewById(R.id.tvToDate);
        fab = view.findViewById(R.id.fab);

        // The button appears only when an employee id is stored, the same condition that picks the
        // employee endpoint in fetchCreditNote.
        if(!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid)))
            fab.show();

        // Of the four item callbacks, the first starts a download, the second opens a saved file,
        // and the last two do nothing.
        creditAdapter = new InvoicesAdapter(getActivity(), feed,
                true, (position, data) -> {

            CreditNoteModel creditNoteModel = (CreditNoteModel) data;
            // pathName keeps the leading '/', for example "/note.php?id=7&t=1". The path must
            // contain a '/', or substring(-1) throws outside any try block.
            String pathName = creditNoteModel.path.substring(creditNoteModel.path.lastIndexOf("/"));
            try {
                ToastUtils.makeToast(getActivity(), "Download Started");
                Intent intent = new Intent(getActivity(), DownloadService.class);
                intent.putExtra("file_url", "" + creditNoteModel.path);
                intent.putExtra("file_name", "" + pathName);
                // Gives the service a way to report completion, which arrives in onReceiveResult
                // with the file path used to mark the note as downloaded.
                intent.putExtra("receiverTag", resultReciver);
                getActivity().startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, (position, data) -> {

            CreditNoteModel creditNoteModel = (CreditNoteModel) data;
            String pathName = creditNoteModel.path.substring(creditNoteModel.path.lastIndexOf("/"));
            String newName= null;
            // Saved file name: the pdf base name with the query id inserted before the extension
            try{
                URL url = new URL(creditNoteModel.path);
                String queryName = url.getQuery();
                int lastIndex = queryName.lastIndexOf('&');
                String id = queryName.substring(0, lastIndex);
                File file = new File(""+url);
                String name1 = file.getName().replace("php", "pdf");
                int index = name1.lastIndexOf('?');
                String name = name1.substring(0,index);
                newName = name.substring(0,name.lastIndexOf("."))+
                        id+name.substring(name.lastIndexOf("."));

            }catch (Exception e){
                e.printStackTrace();
            }

            File fileWithinMyDir;
            // On Android 11 and later the file is looked for in the public Downloads folder under
            // newName; on earlier versions it is looked for under GlobalElements.directory using
            // pathName. If the name could not be built, newName is null and the lookup uses the
            // name "null".
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                fileWithinMyDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+newName);
            } else {
                fileWithinMyDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), GlobalElements.directory+"/"+pathName);
            }

            // When no saved file exists, the click does nothing.
            if (fileWithinMyDir.exists()) {
                Uri uri;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                {
                    uri = Uri.fromFile(fileWithinMyDir);
                } else
                {
                    uri = FileProvider.getUriForFile(getActivity(), "com.solrorex.provider", fileWithinMyDir);
                }

                Intent pdfOpenIntent = new Intent(Intent.ACTION_VIEW);
                pdfOpenIntent.setDataAndType(uri,"application/pdf");

                // The read-grant flag lets the receiving PDF viewer open the content Uri.
                pdfOpenIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION| Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try
                {
                    startActivity(pdfOpenIntent);
                }
                catch (ActivityNotFoundException e)
                {
                    // Reached when no installed app handles application/pdf.
                    Log.e("error",e.getMessage());
                }
            }

        }, (position, data) -> {
        }, (position, data) -> {
        });

        rvNote.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvNote.setAdapter(creditAdapter);
    }

    private void fetchCreditNote() {
        LogUtils.e("data fetched successfully");

        try {
            // The null check skips the spinner when the fragment is detached, since getActivity()
            // then returns null.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    progressBar.setVisibility(View.VISIBLE);
                    rvNote.setVisibility(View.GONE);
                });
            }
            LogUtils.e(fromDate );
            LogUtils.e(toDate );

            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);

            Call<ResponseBody> call;

            // An employee login calls the employee endpoint with only the dates; otherwise the
            // stored user id and branch id are sent as well.
            if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid)))
                call = request.getEmployeeCreditNote(toDate ,fromDate);
            else
                call = request.getCreditNote(myPreferences.getPreferences(MyPreferences.uid), myPreferences.getPreferences(MyPreferences.branch_id), toDate ,fromDate);

            // The call runs asynchronously, and the fragment may be detached before it returns,
            // which is why each callback checks getActivity() again.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try{

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                rvNote.setVisibility(View.VISIBLE);
                            });
                        }

                        // For a non-success response, body() is null and the exception is caught
                        // below, leaving the old rows in place with the spinner hidden.
                        String jsonResponse = response.body().string();
                        JSONObject json = new JSONObject(jsonResponse);
                        LogUtils.e(jsonResponse);

                        // Clearing before checking ack means any reply other than ack 1 leaves the
                        // list empty instead of showing the previous range.
                        creditNotes.clear();
                        feed.clear();
                        creditAdapter.notifyDataSetChanged();

                        if (json.getInt("ack")==1 ){

                            // The "result" array is re-serialised and passed to Gson so each entry
                            // becomes a CreditNoteModel.
                            creditNotes.addAll(new Gson().fromJson(json.getJSONArray("result").toString(), creditNoteType));

                            checkIfInfoDownloded();
                        }

                        Log.e("feed:",new Gson().toJson(feed));

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On a network failure both the spinner and the list are hidden, leaving the
                    // list area blank.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            rvNote.setVisibility(View.GONE);
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works out each note's saved file name the same way the open-click handler does, so a note is
     * flagged only when a file of that name exists where that handler would look.
     */
    private void checkIfInfoDownloded(){

        for (int i=0; i< creditNotes.size();i++){
            String pathName = creditNotes.get(i).path.substring(creditNotes.get(i).path.lastIndexOf("/"));
            String newName= null;
            // Saved file name: the pdf base name with the query id inserted before the extension
            try{
                URL url = new URL(creditNotes.get(i).path);
                String queryName = url.getQuery();
                int lastIndex = queryName.lastIndexOf('&');
                String id = queryName.substring(0, lastIndex);
                File file = new File(""+url);
                String name1 = file.getName().replace("php", "pdf");
                int index = name1.lastIndexOf('?');
                String name = name1.substring(0,index);
                newName = name.substring(0,name.lastIndexOf("."))+
                        id+name.substring(name.lastIndexOf("."));

            }catch (Exception e){
                // As in the open-click handler, a path with no query or no '&' leaves newName
                // null, and the note is simply not marked as downloaded.
                e.printStackTrace();
            }

            // Flags are only ever set to true here; notes from a fresh response start with Gson's
            // default value.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+newName);
                if (file.exists()) {

                    creditNotes.get(i).isDownloded = true;
                }
            }else {
                File myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), GlobalElements.directory+"/"+pathName);
                if (myDir.exists()) {

                    creditNotes.get(i).isDownloded = true;
                }
            }
        }

        // Publishes the flagged notes to the adapter, since the adapter reads feed rather than
        // creditNotes.
        feed.clear();
        feed.addAll(creditNotes);
        creditAdapter.notifyDataSetChanged();
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // The resultCode is not checked; any non-null bundle counts as a finished download.
        if (resultData != null) {

            Log.e("resultData::", resultData.getString("fileName"));
            String path  = resultData.getString("filePath");
            resultData.getString("fileName");

            for (CreditNoteModel creditNoteModel : creditNotes){
                // Matches the service's filePath against each note's full path, ignoring case.
                // Every matching note is flagged, and a note with a null path would throw here.
                if (creditNoteModel.path.equalsIgnoreCase(path))
                    creditNoteModel.isDownloded = true;
            }

            // Rebuilds feed so the adapter shows the new downloaded state.
            feed.clear();
            feed.addAll(creditNotes);
            LogUtils.e(new Gson().toJson(creditNotes));
            creditAdapter.notifyDataSetChanged();

        }

    }
}
