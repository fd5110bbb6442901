/*
 * Shows a list of videos, either every video or those of one folder, and lets the user play one or
 * act on several at once. onCreateView reads "path" and "name" from the host activity's intent,
 * starts getAllVideos on a worker thread and wires the list's click and multi-choice listeners;
 * the task then builds videoAdapter on the main thread. VideoChoiceListener keeps videoSelected in
 * step with the checked rows. Its menu shows a details dialog or confirms a delete, which
 * DeleteVideos carries out before ending the action mode. A tap opens VideoPlayActivity with the
 * full list and the tapped index, once the app may write system settings.
 */
package cydeza.xxhdvideoplayer.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cydeza.xxhdvideoplayer.Activity.VideoPlayActivity;
import cydeza.xxhdvideoplayer.Adapter.VideoAdapter;
import cydeza.xxhdvideoplayer.Model.Video;
import cydeza.xxhdvideoplayer.R;
import cydeza.xxhdvideoplayer.Utils.TheUtility;
import cydeza.xxhdvideoplayer.Utils.VideoandFoldersUtility;

public class VideoFragment extends Fragment {


    private ListView listView;

    private VideoAdapter videoAdapter;

    /**
     * Holds the Video objects of the checked rows; the info dialog reads it and DeleteVideos
     * copies it.
     */
    private List<Video> videoSelected = new ArrayList<>();

    /**
     * getAllVideos replaces this list on the worker thread. It is passed both to the adapter and,
     * whole, to the player, so a row position is also an index into it.
     */
    private List<Video> videos = new ArrayList<>();

    private Handler handler = new Handler();

    /**
     * Set when the delete item is chosen. DeleteVideos finishes it after deleting, and onPause
     * finishes it if it is still set.
     */
    private ActionMode actionMode;


     private Runnable runnable= new VideoIdleRunnable(this);

    /**
     * path and name both come from the host activity's intent; when both are null the fragment
     * lists every video and titles itself "All Videos".
     */
    private String path;

    private String name;

    public VideoFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_video, container, false);
        // These keys match the extras FolderFragment puts on its intent; when the activity is
        // launched without them, path and name stay null.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras !=null) {
            path = extras.getString("path");
            name = extras.getString("name");


        }

        listView = v.findViewById(R.id.listview);
        if (name!=null)
        {
            getActivity().setTitle(name);
        }

        
        // onPostExecute needs listView, which is already assigned above; in any case it runs on
        // the main thread only after this method returns.
        new getAllVideos(this).execute();

        listView.setOnItemClickListener(new VideoClickListener(this));
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new VideoChoiceListener(this));


        return v;
    }


    /**
     * Called when the write-settings screen opened by VideoClickListener returns.
     * Settings.System.canWrite exists only from API 23, which the lint suppression covers, and the
     * only request shown is made on that API or later. The user is only told when permission is
     * still missing; no video is opened from here.
     */
    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Check Settings Permission
        if (!Settings.System.canWrite(getContext()))
        {
            Toast.makeText(getContext(), "This permission is required.", Toast.LENGTH_SHORT).show();

        }
    }



    @Override
    public void onPause() {
        // Ending the mode before pausing clears the selection through onDestroyActionMode.
        if (actionMode!=null) {
            actionMode.finish();
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        // The title is set again on each resume; the call in onCreateView happens before this.
        if (name!=null) {
            getActivity().setTitle(name);
        }
        else
        {
            getActivity().setTitle("All Videos");

        }

        super.onResume();
    }

    /**
     * Uses the same counting as the folder list: selectedCount rises and falls with each checked
     * change, so checking rows 1 and 4 shows "2 selected" and then unchecking row 4 shows "1
     * selected".
     */
    class VideoChoiceListener implements AbsListView.MultiChoiceModeListener {

        private int selectedCount = 0;

        final VideoFragment fragment;


        VideoChoiceListener(VideoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            selectedCount = 0;
            // A new mode starts with no videos selected.
            fragment.videoSelected.clear();

            getActivity().getMenuInflater().inflate(R.menu.menu_cab_videos, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            fragment.videoAdapter.endSelection();

        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

            //noinspection ConstantConditions
            if (checked) {

                fragment.videoSelected.add(fragment.videoAdapter.getItem(position));
                selectedCount++;
            } else {
                //noinspection ConstantConditions
                fragment.videoSelected.remove(fragment.videoAdapter.getItem(position));
                selectedCount--;
            }

            // The remove above drops the first element equal to the adapter's item, so it relies
            // on Video equality or on getItem returning the same instance. This call keeps the
            // adapter's highlight state in step with the ListView.
            fragment.videoAdapter.setSelection(position, checked);

            mode.setTitle(selectedCount+" selected");

        }

        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {


            switch(menuItem.getItemId()) {


                case R.id.delete:


                    LayoutInflater lf = LayoutInflater.from(getContext());
                    View layout = lf.inflate(R.layout.dialog_box_delete, null);
                    TextView deleteAlertText = layout.findViewById(R.id.message);
                    TextView title = layout.findViewById(R.id.title_text);

                    title.setText(fragment.getResources().getString(R.string.delete_video));
                    deleteAlertText.setText(fragment.getResources().getString(R.string.this_will_delete_video));

                    Button btn_ok = layout.findViewById(R.id.btn_ok);
                    Button btn_cancel = layout.findViewById(R.id.btn_cancel);
                    final Dialog dialog = new Dialog(getContext());
                    dialog.setContentView(layout);
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    View divider = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (null != divider){
                        divider.setBackgroundColor(Color.TRANSPARENT);
                    }

                    dialog.show();


                    // Stored on the fragment so DeleteVideos can finish the mode once the deletion
                    // completes, and so onPause can finish it earlier.
                    fragment.actionMode = actionMode;


                    btn_ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The mode is not finished here; DeleteVideos' onPostExecute does that
                            // once the videos are gone.
                            new DeleteVideos().execute();
                            dialog.dismiss();

                        }
                    });
                    btn_cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();


                        }
                    });


                    break;
                // Exactly one selected video gets the full details layout; any other count gets
                // the total count and the summed size.
                case R.id.info:

                    View layout2;
                    FloatingActionButton ok;

                    if (fragment.videoSelected.size()==1)
                    {
                        LayoutInflater lf2 = LayoutInflater.from(getContext());
                        layout2 = lf2.inflate(R.layout.dialog_box_details_video, null);
                        TextView videoTitle=layout2.findViewById(R.id.video_title);
                        TextView video_name=layout2.findViewById(R.id.video_name);
                        TextView video_path=layout2.findViewById(R.id.video_path);
                        TextView date_added=layout2.findViewById(R.id.video_date_added);
                        TextView video_mime=layout2.findViewById(R.id.video_mime);
                        TextView resolution=layout2.findViewById(R.id.video_resolution);
                        TextView duration=layout2.findViewById(R.id.video_duration);
                        TextView size = layout2.findViewById(R.id.video_size);
                        ok=layout2.findViewById(R.id.btn_ok);

                        // If the selected entry is null, the fields stay empty and a toast shows
                        // the selection size instead.
                        if (fragment.videoSelected.get(0)!=null)
                        {
                            videoTitle.setText(fragment.videoSelected.get(0).getTitle());
                            video_name.setText(fragment.videoSelected.get(0).getName());
                            video_path.setText(fragment.videoSelected.get(0).getData());
                            date_added.setText(fragment.videoSelected.get(0).getDateAdded());
                            video_mime.setText(fragment.videoSelected.get(0).getMime());
                            resolution.setText(fragment.videoSelected.get(0).getResolution());
                            duration.setText(fragment.videoSelected.get(0).getDuration());
                            size.setText(fragment.videoSelected.get(0).getSizeReadable());
                        }
                        else
                        {
                            Toast.makeText(getContext(),"Size "+fragment.videoSelected.size(),Toast.LENGTH_SHORT).show();
                        }



                    }
                    else
                    {
                        LayoutInflater lf2 = LayoutInflater.from(getContext());
                        layout2 = lf2.inflate(R.layout.dialog_box_details_multiple_video, null);
                        TextView total_size = layout2.findViewById(R.id.video_size);
                        ok=layout2.findViewById(R.id.btn_ok);
                        TextView total_selected=layout2.findViewById(R.id.total_selected);
                        total_selected.setText(""+fragment.videoSelected.size());
                        // Sizes are summed in a long; for example, videos of 700 and 300 give 1000
                        // before humanReadableByteCount formats the total.
                        long video_size=0;
                        for (Video video: fragment.videoSelected) {

                            video_size=video_size+video.getSize();
                        }
                        total_size.setText(TheUtility.humanReadableByteCount(video_size,false));



                    }
                    final Dialog dialog2 = new Dialog(getContext());

                    dialog2.setContentView(layout2);
                    dialog2.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                   dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    View divider2 = dialog2.findViewById(dialog2.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (null != divider2){
                        divider2.setBackgroundColor(Color.TRANSPARENT);
                    }

                    dialog2.show();



                    ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog2.dismiss();
                        }
                    });
                    break;

            }

            // false means the item is not reported as handled.
            return false;
        }





    }

    class VideoClickListener implements AdapterView.OnItemClickListener {

        final VideoFragment fragment;

        VideoClickListener(VideoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Settings.System.canWrite is unavailable below API 23, so there the player starts
            // straight away.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {

                Intent videoPlayerIntent = new Intent(getContext(), VideoPlayActivity.class);
                Bundle bundle=new Bundle();
                bundle.putInt("video_index", position);
                // The cast requires the runtime list from VideoandFoldersUtility to be
                // Serializable, or it throws ClassCastException. The receiver gets the whole list
                // plus the tapped index, for example index 3 for the fourth row.
                bundle.putSerializable("video_list", (Serializable) fragment.videos);
                videoPlayerIntent.putExtra("video_info", bundle);
                startActivity(videoPlayerIntent);


            }
            else
            {
                // From API 23 the player opens only once the app may write system settings.
                // Otherwise the user is sent to this package's settings screen, and
                // onActivityResult handles the return for request code 0.
                if (Settings.System.canWrite(getContext()))
                {


                    Intent videoPlayerIntent = new Intent(getContext(), VideoPlayActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putInt("video_index", position);
                    bundle.putSerializable("video_list", (Serializable) fragment.videos);
                    videoPlayerIntent.putExtra("video_info", bundle);
                    startActivity(videoPlayerIntent);


                }
                else
                {
                    //Request Settings Permissions
                    Toast.makeText(getContext(), "Permission is required", Toast.LENGTH_SHORT).show();
                    Intent intentSettingsPermission = new Intent(
                            Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intentSettingsPermission.setData(Uri.parse("package:" + getContext().getPackageName()));
                    startActivityForResult(intentSettingsPermission, 0);


                }
            }




        }

    }


    private class getAllVideos extends AsyncTask<Void, Void, Void>
    {
        final VideoFragment fragment;
        private getAllVideos(VideoFragment fragment)
        {
            this.fragment=fragment;

        }
        /**
         * All videos are loaded only when both path and name are null; otherwise the folder query
         * gets path as it stands.
         */
        protected Void loadVideos(Void... params)
        {
            if (fragment.path==null && fragment.name==null) {
                // Runs on the worker thread; the field is replaced before onPostExecute reads it
                // on the main thread.
                fragment.videos = new VideoandFoldersUtility(getContext()).fetchAllVideos();

            }

            else
            {
                fragment.videos=new VideoandFoldersUtility(getContext()).fetchVideosByFolder(fragment.path);
            }

            return null;
        }
        protected void showVideos(Void result)
        {
            // The adapter is built from the same list object stored in videos, so its positions
            // line up with the list sent to the player.
            fragment.videoAdapter=new VideoAdapter(getContext(),fragment.videos);
            fragment.listView.setAdapter(fragment.videoAdapter);

            super.onPostExecute(result);

        }
        @Override
        protected Void doInBackground(Void... params) {
            return loadVideos(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showVideos(aVoid);
        }
    }
    /**
     * Deletes the selected videos from storage. Their removal from the adapter's data, the list
     * refresh and the action mode finish happen on the main thread. actionMode must already be set
     * by the delete menu item.
     */
    private class DeleteVideos extends AsyncTask<Void, Void, Void>
    {
        private final List<Video> deleted;

        public DeleteVideos()
        {
            // The copy of videoSelected is taken on the main thread when OK is pressed, so later
            // selection changes do not affect what is deleted.
            deleted=new ArrayList<>(videoSelected);
        }
        protected Void deleteSelectedVideos(Void... params)
        {
            new VideoandFoldersUtility(getContext()).deleteVideos(deleted);

            return null;
        }
        protected void refreshAfterVideoDelete(Void result)
        {
            // The same snapshot is removed from the adapter's data before the refresh. Finishing
            // the mode afterwards clears the selection through onDestroyActionMode.
            videoAdapter.deleteVideo(deleted);
            videoAdapter.notifyDataSetChanged();
            actionMode.finish();
            super.onPostExecute(result);

        }
        @Override
        protected Void doInBackground(Void... params) {
            return deleteSelectedVideos(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            refreshAfterVideoDelete(aVoid);
        }
    }
    class VideoIdleRunnable implements Runnable
    {

        final VideoFragment fragment;
        VideoIdleRunnable(VideoFragment fragment)
        {
            this.fragment=fragment;

        }

        @Override
        public void run() {

        }
    }

}
