/*
 * Lists videos on a background task and shows them in a list: all videos when the launching intent
 * carries no "path" or "name" extras, otherwise the videos of the given folder path. Tapping a row
 * opens VideoPlayActivity with the whole list and the tapped index, but from Android M on only
 * once the app may write system settings; otherwise the user is sent to the system permission
 * screen. A long-press starts a multi-choice action mode in which SelectionModeListener mirrors
 * checked rows into the shared videoSelected list. The delete dialog hands that list to
 * DeleteVideos, and the info dialog summarises it. An interstitial ad is requested on every resume
 * and shown, if it has loaded, when the user leaves with back.
 */
package cydeza.xxhdvideoplayer.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cydeza.xxhdvideoplayer.Adapter.VideoAdapter;
import cydeza.xxhdvideoplayer.Model.Video;
import cydeza.xxhdvideoplayer.R;
import cydeza.xxhdvideoplayer.Utils.TheUtility;
import cydeza.xxhdvideoplayer.Utils.VideoandFoldersUtility;

public class VideoActivity extends AppCompatActivity
{
    /**
     * Assigned from the delete menu action so that DeleteVideos.onPostExecute can close the mode
     * after deleting and onPause can close it when the screen is left.
     */
    private ActionMode actionMode;
    /**
     * Read from the intent extras. When both are null, getAllVideos fetches every video; if either
     * is set, it fetches by path.
     */
    private String path, name;
    private InterstitialAd interstitialAdFB;
    private ListView listView;
    private Runnable runnable = new PlaceholderRunnable();
    /**
     * Videos checked in the current action mode, in the order they were checked.
     * SelectionModeListener adds and removes entries, and the delete and info actions read them.
     */
    private List<Video> videoSelected = new ArrayList<>();
    /**
     * Replaced wholesale by getAllVideos on its worker thread. The same list is given to the
     * adapter and serialised into the player intent, so its order defines the video_index passed
     * on a tap.
     */
    private List<Video> videos = new ArrayList<>();
    /**
     * Created only in getAllVideos.onPostExecute, so it exists once the first load has finished.
     */
    private VideoAdapter videoAdapter;

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Starts MainActivity, shows the interstitial loaded in onResume if it is ready, then
        // finishes this screen.
        startActivity( new Intent( VideoActivity.this, MainActivity.class ) );
        showFBInterstitial();
        finish();
    }

    /**
     * canWrite exists only from API 23. This result only arrives from the M-and-later branch of
     * VideoItemClickListener, which starts the settings screen.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult( requestCode, resultCode, data );
        // Request and result codes are ignored; only the current permission state is checked, so a
        // refusal just shows a toast and the next tap asks again.
        if(!Settings.System.canWrite( VideoActivity.this ))
        {
            Toast.makeText( VideoActivity.this, "This permission is required.", Toast.LENGTH_SHORT ).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        // The folders layout supplies the back icon and the list view used below.
        setContentView( R.layout.fragment_folders );

        // Extras are absent when the screen is opened for all videos; path and name then stay
        // null, which getAllVideos reads as the all-videos case.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            path = bundle.getString( "path" );
            name = bundle.getString( "name" );
        }

        findViewById( R.id.ic_back ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        } );

        listView = findViewById( R.id.listview );
        if(name != null)
        {
            setTitle( name );
        }
        // Loading runs off the main thread, and the adapter is attached only when it finishes, so
        // the list stays empty until then.
        new getAllVideos( VideoActivity.this ).execute();

        listView.setOnItemClickListener( new VideoItemClickListener( VideoActivity.this ) );
        // With modal multiple choice, a long-press starts an action mode driven by
        // SelectionModeListener instead of firing an item click.
        listView.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE_MODAL );
        listView.setMultiChoiceModeListener( new SelectionModeListener( VideoActivity.this ) );
    }

    @Override
    public void onPause()
    {
        // Ending a still-open action mode here triggers onDestroyActionMode, which clears the
        // adapter's selection highlight.
        if(actionMode != null)
        {
            actionMode.finish();
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        // Each resume builds a new ad object and starts loading it, replacing the previous one, so
        // one is usually ready by the time back is pressed.
        loadFBInterstitialAd();
        if(name != null)
        {
            setTitle( name );
        }
        else
        {
            // Without a folder name the screen is the all-videos list.
            setTitle( "All Videos" );
        }
        super.onResume();
    }

    class PlaceholderRunnable implements Runnable
    {
        @Override
        public void run()
        {

        }
    }

    /**
     * Opens the player for a tapped row, passing the full list and the row position so the player
     * can step to the next and previous videos.
     */
    class VideoItemClickListener implements AdapterView.OnItemClickListener
    {
        final VideoActivity activity;

        VideoItemClickListener(VideoActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
        {
            // Below Android M there is no runtime write-settings permission, so the player opens
            // directly.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                Intent intent = new Intent( activity, VideoPlayActivity.class );
                Bundle videoInfo = new Bundle();
                videoInfo.putInt( "video_index", position );
                // The cast works only if the list produced by getAllVideos is serializable; the
                // player reads it back from the bundle under the key video_list.
                videoInfo.putSerializable( "video_list", (Serializable) videos );
                intent.putExtra( "video_info", videoInfo );
                activity.startActivity( intent );
            }
            else
            {
                // From M on, the player opens only when the app may write system settings.
                // Otherwise the tap is dropped and the user is sent to this app's entry on the
                // manage-write-settings screen.
                if(Settings.System.canWrite( activity ))
                {
                    Intent intent = new Intent( activity, VideoPlayActivity.class );
                    Bundle videoInfo = new Bundle();
                    videoInfo.putInt( "video_index", position );
                    videoInfo.putSerializable( "video_list", (Serializable) videos );
                    intent.putExtra( "video_info", videoInfo );
                    activity.startActivity( intent );
                }
                else
                {
                    Toast.makeText( activity, "Permission is required", Toast.LENGTH_SHORT ).show();
                    Intent intent = new Intent( Settings.ACTION_MANAGE_WRITE_SETTINGS );
                    intent.setData( Uri.parse( "package:" + activity.getPackageName() ) );
                    // onActivityResult does not check request code 0; it just rechecks the
                    // permission when the user returns.
                    activity.startActivityForResult( intent, 0 );
                }
            }
        }
    }

    /**
     * Drives the contextual action bar for long-press selection. It keeps videoSelected and the
     * adapter highlight in step with checked rows, counts the rows for the title, and handles the
     * delete and info menu items.
     */
    class SelectionModeListener implements AbsListView.MultiChoiceModeListener
    {
        final VideoActivity activity;
        /**
         * Number of currently checked rows, shown as the mode title; onCreateActionMode resets it
         * to zero.
         */
        private int selectedCount = 0;

        SelectionModeListener(VideoActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            switch(item.getItemId())
            {
                case R.id.delete:
                    LayoutInflater layoutInflater = LayoutInflater.from( activity );
                    // Inflated with a null parent because the Dialog supplies its own window.
                    View view = layoutInflater.inflate( R.layout.dialog_box_delete, null );
                    TextView message = view.findViewById( R.id.message );
                    TextView title = view.findViewById( R.id.title_text );
                    title.setText( activity.getResources().getString( R.string.delete_video ) );
                    message.setText( activity.getResources().getString( R.string.this_will_delete_video ) );
                    Button btnOk = view.findViewById( R.id.btn_ok );
                    Button btnCancel = view.findViewById( R.id.btn_cancel );
                    final Dialog dialog = new Dialog( activity );
                    dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
                    dialog.setContentView( view );
                    dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
                    // Looks up the platform title divider by name. getIdentifier returns 0 when no
                    // such id exists, so no view is found and the recolouring is skipped.
                    int dividerId = dialog.getContext().getResources().getIdentifier( "android:id/titleDivider", null, null );
                    view = dialog.findViewById( dividerId );
                    if(view != null)
                    {
                        view.setBackgroundColor( Color.TRANSPARENT );
                    }
                    dialog.show();
                    // Stored so DeleteVideos can close this mode once deletion has finished, and
                    // onPause can close it if the screen is left first.
                    activity.actionMode = mode;
                    btnOk.setOnClickListener( new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Deletion runs off the main thread. The action mode stays open until
                            // the task's onPostExecute finishes it.
                            new DeleteVideos().execute();
                            dialog.dismiss();
                        }
                    } );
                    btnCancel.setOnClickListener( new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                        }
                    } );
                    break;

                case R.id.info:
                    // Exactly one checked video gets the full details dialog. Zero or several get
                    // the totals dialog; with zero it shows a count of 0 and a total size of 0.
                    if(activity.videoSelected.size() == 1)
                    {
                        LayoutInflater layoutInflaterO = LayoutInflater.from( activity );
                        view = layoutInflaterO.inflate( R.layout.dialog_box_details_video, null );
                        TextView vtitle = view.findViewById( R.id.video_title );
                        TextView vname = view.findViewById( R.id.video_name );
                        TextView vpath = view.findViewById( R.id.video_path );
                        TextView vdateAdded = view.findViewById( R.id.video_date_added );
                        TextView vmime = view.findViewById( R.id.video_mime );
                        TextView vresolution = view.findViewById( R.id.video_resolution );
                        TextView vduration = view.findViewById( R.id.video_duration );
                        TextView vsize = view.findViewById( R.id.video_size );
                        FloatingActionButton okVideo = view.findViewById( R.id.btn_ok );

                        // If the entry is null, a toast shows the selection size and the dialog
                        // still opens with the layout's default text.
                        if(activity.videoSelected.get( 0 ) != null)
                        {
                            vtitle.setText( activity.videoSelected.get( 0 ).getTitle() );
                            vname.setText( activity.videoSelected.get( 0 ).getName() );
                            vpath.setText( activity.videoSelected.get( 0 ).getData() );
                            vdateAdded.setText( activity.videoSelected.get( 0 ).getDateAdded() );
                            vmime.setText( activity.videoSelected.get( 0 ).getMime() );
                            vresolution.setText( activity.videoSelected.get( 0 ).getResolution() );
                            vduration.setText( activity.videoSelected.get( 0 ).getDuration() );
                            vsize.setText( activity.videoSelected.get( 0 ).getSizeReadable() );
                        }
                        else
                        {
                            Toast.makeText( activity, "Size " + activity.videoSelected.size(), Toast.LENGTH_SHORT ).show();
                        }

                        final Dialog dialogO = new Dialog( activity );
                        dialogO.requestWindowFeature( Window.FEATURE_NO_TITLE );
                        dialogO.setContentView( view );
                        dialogO.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
                        int dividerIdO = dialogO.getContext().getResources().getIdentifier( "android:id/titleDivider", null, null );
                        view = dialogO.findViewById( dividerIdO );
                        if(view != null)
                        {
                            view.setBackgroundColor( Color.TRANSPARENT );
                        }
                        dialogO.show();

                        okVideo.setOnClickListener( new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialogO.dismiss();
                            }
                        } );
                    }
                    else
                    {
                        LayoutInflater layoutInflaterO = LayoutInflater.from( activity );
                        View viewO = layoutInflaterO.inflate( R.layout.dialog_box_details_multiple_video, null );
                        TextView vsize = viewO.findViewById( R.id.video_size );
                        FloatingActionButton okVideos = viewO.findViewById( R.id.btn_ok );

                        TextView tSel = viewO.findViewById( R.id.total_selected );
                        // Appending an empty string turns the count into text, because setText
                        // with a bare int would treat it as a string resource id.
                        tSel.setText( activity.videoSelected.size() + "" );
                        // Sizes are summed in a long, so large totals do not wrap. For example,
                        // 734003200 + 1610612736 bytes gives 2344615936, which is beyond the int
                        // range.
                        long totalSize = 0;
                        for(Video video : activity.videoSelected)
                        {
                            totalSize = totalSize + video.getSize();
                        }
                        vsize.setText( TheUtility.humanReadableByteCount( totalSize, false ) );
                        final Dialog dialogM = new Dialog( activity );
                        dialogM.requestWindowFeature( Window.FEATURE_NO_TITLE );
                        dialogM.setContentView( viewO );
                        dialogM.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
                        int dividerIdM = dialogM.getContext().getResources().getIdentifier( "android:id/titleDivider", null, null );
                        view = dialogM.findViewById( dividerIdM );
                        if(view != null)
                        {
                            view.setBackgroundColor( Color.TRANSPARENT );
                        }
                        dialogM.show();

                        okVideos.setOnClickListener( new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialogM.dismiss();
                            }
                        } );
                    }
                    break;

                default:
                    break;
            }
            // Neither branch closes the mode here. Info leaves the selection in place, and delete
            // closes the mode only after its task finishes.
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            selectedCount = 0;
            // drop the selection left over from a previous action mode
            activity.videoSelected.clear();
            // Returning true lets the action mode start with the videos menu.
            activity.getMenuInflater().inflate( R.menu.menu_cab_videos, menu );
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // Runs whenever the mode ends, whether by back, onPause or DeleteVideos. It clears
            // only the adapter highlight; videoSelected is emptied when the next mode starts.
            activity.videoAdapter.endSelection();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
        {
            if(checked)
            {
                // getItem maps the row to its Video. On uncheck, List.remove drops the first
                // element equal to that Video, so Video's equals decides which entry goes.
                activity.videoSelected.add( activity.videoAdapter.getItem( position ) );
                selectedCount++;
            }
            else
            {
                activity.videoSelected.remove( activity.videoAdapter.getItem( position ) );
                selectedCount--;
            }
            activity.videoAdapter.setSelection( position, checked );
            // Checking rows 2 and 5 and then unchecking row 2 gives counts 1, 2 and 1, ending with
            // the title "1 selected".
            mode.setTitle( selectedCount + " selected" );
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // The menu is not changed after creation.
            return false;
        }
    }

    /**
     * Removes the selected videos from storage through the utility. The UI-thread part removes them
     * from the adapter's list, refreshes the rows and closes the action mode.
     */
    private class DeleteVideos extends AsyncTask<Void, Void, Void>
    {
        /**
         * Taken on the main thread when the task is made, so rows checked meanwhile are kept.
         */
        private final List<Video> deleted = new ArrayList<>( videoSelected );

        @Override
        protected Void doInBackground(Void... voids)
        {
            VideoandFoldersUtility videoandFoldersUtility = new VideoandFoldersUtility( VideoActivity.this );
            videoandFoldersUtility.deleteVideos( deleted );
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute( aVoid );
            // The adapter removes the same snapshot that the utility deleted before the rows are
            // refreshed.
            videoAdapter.deleteVideo( deleted );
            videoAdapter.notifyDataSetChanged();
            // Finishing the mode triggers onDestroyActionMode, which clears the selection
            // highlight.
            actionMode.finish();
        }
    }

    /**
     * Fetches the list on a worker thread, then builds and attaches a new adapter on the main
     * thread.
     */
    private class getAllVideos extends AsyncTask<Void, Void, Void>
    {
        final VideoActivity activity;

        private getAllVideos(VideoActivity activity)
        {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // Only when both extras are missing are all videos fetched. If either is present, the
            // folder query runs with path, which is null when only name was passed.
            if(activity.path == null && activity.name == null)
            {
                VideoandFoldersUtility videoandFoldersUtility = new VideoandFoldersUtility( activity );
                // The field is replaced rather than filled. It is written on the worker thread and
                // read in onPostExecute on the main thread.
                activity.videos = videoandFoldersUtility.fetchAllVideos();
            }
            else
            {
                VideoandFoldersUtility videoandFoldersUtility = new VideoandFoldersUtility( activity );
                activity.videos = videoandFoldersUtility.fetchVideosByFolder( activity.path );
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // Each load builds a new adapter over the fetched list and sets it on the list view.
            activity.videoAdapter =
                    new VideoAdapter( activity, activity.videos );
            activity.listView.setAdapter( activity.videoAdapter );
            super.onPostExecute( aVoid );
        }
    }

    /**
     * Creates a fresh interstitial for the placement id stored in resources, with no-op listener
     * callbacks, and starts loading it. showFBInterstitial shows it later only if loading
     * completed.
     */
    private void loadFBInterstitialAd()
    {
        interstitialAdFB = new InterstitialAd(
                VideoActivity.this, getResources().getString( R.string.fb_interstitial1_2 ) );
        interstitialAdFB.setAdListener( new InterstitialAdListener()
        {
            @Override
            public void onInterstitialDisplayed(Ad ad)
            {

            }

            @Override
            public void onInterstitialDismissed(Ad ad)
            {

            }

            @Override
            public void onError(Ad ad, AdError adError)
            {

            }

            @Override
            public void onAdLoaded(Ad ad)
            {

            }

            @Override
            public void onAdClicked(Ad ad)
            {

            }

            @Override
            public void onLoggingImpression(Ad ad)
            {

            }
        } );

        interstitialAdFB.loadAd();
    }

    private void showFBInterstitial()
    {
        // Does nothing when no ad has been created yet or it has not finished loading.
        if(interstitialAdFB != null && interstitialAdFB.isAdLoaded())
        {
            interstitialAdFB.show();
        }
    }
}
