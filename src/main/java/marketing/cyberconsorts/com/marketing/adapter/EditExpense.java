package marketing.cyberconsorts.com.marketing.adapter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import marketing.cyberconsorts.com.marketing.Config;
import marketing.cyberconsorts.com.marketing.CreateExpense;

import org.json.JSONArray;
import org.json.JSONObject;

//Edit Expense: the Create Expense form, filled from the expense detail and saved to the expense's url
public class EditExpense extends CreateExpense {

    private static final String TAG = "EditExpense: ";

    String expense_id = "", detail_result = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        expense_id = getArguments().getString("expense_id");
        detail_result = getArguments().getString("detail_result");

        setDetail();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Edit Expense");
    }

    //Fill the form from the expense detail response
    private void setDetail() {
        try {
            JSONObject json = new JSONObject(detail_result);
            JSONObject detail = json.getJSONObject("result");

            String date_st = detail.optString("date");
            String amount_st = detail.optString("expense_amount");
            String remarks_st = detail.optString("remarks");

            if (!date_st.equals("null")) {
                date_et.setText(date_st);
            }
            if (!amount_st.equals("null")) {
                expense_amount_et.setText(amount_st);
            }
            if (!remarks_st.equals("null")) {
                remarks_et.setText(remarks_st);
            }

            if (detail.has("attachment")) {
                JSONArray attachment_array = detail.getJSONArray("attachment");
                String names = "";
                for (int i = 0; i < attachment_array.length(); i++) {
                    JSONObject c = attachment_array.getJSONObject(i);
                    if (names.isEmpty()) {
                        names = c.optString("name");
                    } else {
                        names = names + ", " + c.optString("name");
                    }
                }
                attachment_name.setText(names);
            }
        } catch (Exception e) {
            Log.e(TAG, "setDetail: " + e.getMessage());
        }
    }

    @Override
    protected String saveUrl() {
        return Config.EXPENSE_EDIT + expense_id;
    }

    @Override
    protected void onSaved() {
        getFragmentManager().popBackStack();
    }
}
