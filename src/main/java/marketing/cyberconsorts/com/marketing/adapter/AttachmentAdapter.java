/*
 * Lists attachment names and, when a name is tapped, shows the file's URL as an image in a modal
 * dialog. The click listener is attached once per view holder and looks up the item at click time.
 * Picasso loads the image into the dialog asynchronously and hides the progress bar on success, or
 * shows a toast on error. The constructor copies the saved username and password from the
 * "MyPrefs" preferences into fields, using "" when they are absent.
 */
package marketing.cyberconsorts.com.marketing.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import marketing.cyberconsorts.com.marketing.R;
import marketing.cyberconsorts.com.marketing.model.FileModel;

public class AttachmentAdapter  extends RecyclerView.Adapter<AttachmentAdapter.MyViewHolder>{
    private List<FileModel> itemList;
    private Context mcontext;
    public static final String MyPREFERENCES = "MyPrefs" ;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    int statusCode;
    public static final String USERNAME = "username";
    String username;
    public static final String PASSWORD = "password";
    String password;
    public static final String EMAIL = "email";

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView file_name;

        public MyViewHolder(View view) {
            super(view);
            file_name = (TextView) view.findViewById(R.id.image_name);
            // The listener is set once in the holder's constructor, so the item is resolved from
            // the current adapter position at click time, not at bind time.
            file_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                       // getPosition returns -1 when the holder is not bound; itemList.get(-1)
                       // then throws, and the catch below only logs it.
                       int position = getPosition();
                        FileModel file;
                        file = itemList.get(position);
                        openDialogBox(file.getUrl());

                    } catch (Exception e) {
                        Log.e("Exce", ": " + e.getMessage());
                    }
                }
            });


        }
    }
        /**
         * Builds and shows a dialog for one image URL; the image load starts before the dialog is
         * shown and completes later.
         */
        private void openDialogBox(String Image_url) {



                AlertDialog.Builder dialog = new AlertDialog.Builder(mcontext, R.style.AppCompatAlertDialogStyle);
                LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The layout is inflated with no parent because the dialog supplies its own
                // container through setView.
                View dialogView = inflater.inflate(R.layout.view_image, null);
                dialog.setView(dialogView);
                // Back presses and outside touches do not dismiss the dialog, so the CLOSE button
                // is the only way to close it.
                dialog.setCancelable(false);


                ImageView image = (ImageView) dialogView.findViewById(R.id.image);
                final ProgressBar pb = (ProgressBar) dialogView.findViewById(R.id.pb);


                Picasso.with(mcontext).load(Image_url).into(image, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The progress bar is hidden only on success; after an error it stays
                        // visible beside the toast.
                        if (pb.getVisibility() == View.VISIBLE) {
                            pb.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError() {
                        Toast.makeText(mcontext, "Error occur while loading image.", Toast.LENGTH_SHORT).show();
                    }
                });

                dialog.setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the dialog dismisses it.
                        dialog.cancel();
                    }
                });
                dialog.show();
            }




    public AttachmentAdapter(Context context, List<FileModel> itemList) {
        this.itemList = itemList;
        this.mcontext=context;
        sharedPreferences = mcontext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Both credentials default to "" when nothing has been saved.
        username = (sharedPreferences.getString(USERNAME, ""));
        password = (sharedPreferences.getString(PASSWORD, ""));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.file_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        FileModel file;
        file = itemList.get(position);
        // Only the name is bound here; the URL is read from the list when the row is tapped.
        holder.file_name.setText(file.getName());
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
