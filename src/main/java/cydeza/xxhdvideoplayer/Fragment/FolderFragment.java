/*
 * Lists video folders in a ListView and lets the user open one or act on several at once.
 * onCreateView prepares an interstitial ad, starts getAllFolders on a worker thread and wires the
 * list's click and multi-choice listeners. The task's onPostExecute later builds folderAdapter
 * from the fetched folders. During a selection action mode, FolderChoiceListener keeps
 * selectedFolders (paths) and foldersSelected (Folder objects) in step with the checked rows, and
 * its menu either shows a details dialog or confirms and runs DeleteFolders. A tap on a row starts
 * VideoActivity with that folder's path and name, shows the ad if one is loaded and finishes the
 * host activity.
 */
package cydeza.xxhdvideoplayer.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cydeza.xxhdvideoplayer.Activity.VideoActivity;
import cydeza.xxhdvideoplayer.Adapter.FolderAdapter;
import cydeza.xxhdvideoplayer.Model.Folder;
import cydeza.xxhdvideoplayer.R;
import cydeza.xxhdvideoplayer.Utils.TheUtility;
import cydeza.xxhdvideoplayer.Utils.VideoandFoldersUtility;

public class FolderFragment extends Fragment {

    private FolderAdapter folderAdapter;

    /**
     * getAllFolders replaces this list whole on the worker thread. FolderClickListener indexes it
     * by row position, which matches the adapter because the adapter is built from this same list.
     */
    private List<Folder> folders = new ArrayList<>();

    private ListView listView;

    private Runnable runnable= new FolderIdleRunnable(this);

    /**
     * Holds the paths of the checked rows, kept parallel to foldersSelected; DeleteFolders works
     * from a copy of it.
     */
    private List<String> selectedFolders = new ArrayList<>();

    /**
     * Holds the Folder objects of the checked rows and is read by the details dialog. It is
     * emptied together with selectedFolders whenever a new action mode starts.
     */
    private List<Folder> foldersSelected = new ArrayList<>();

    /**
     * Created and first loaded in onCreateView; its listener reloads it after each close so a
     * later tap can show a fresh ad.
     */
    private InterstitialAd mInterstitialAdMob;

    public FolderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_folder, container, false);
        // The ad must exist before loadAdmobAd runs, since that method calls loadAd on this field.
        mInterstitialAdMob=createAdmobFullAd();
        loadAdmobAd();

        // The task's onPostExecute uses listView, which is assigned below. This works because
        // onPostExecute is posted to the main thread and cannot run until onCreateView has
        // returned.
        new getAllFolders(this).execute();


      listView = v.findViewById(R.id.listview);
       

        listView.setOnItemClickListener(new FolderClickListener(this));
        listView.setOnItemLongClickListener(new FolderLongClickListener(this));
        // In this mode a long press starts the action mode and later taps toggle rows, each change
        // being reported to FolderChoiceListener.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new  FolderChoiceListener(this));
      return v;
    }

    /**
     * Builds the interstitial with the ad unit ID from resources and a listener whose only effect
     * is to request a new ad when the shown one is closed. It does not load anything itself.
     */
    private InterstitialAd createAdmobFullAd() {
        InterstitialAd mInterstitialAdMob
                = new InterstitialAd(getContext());
        // set the ad unit ID
        mInterstitialAdMob.setAdUnitId(getString(R.string.interstitial_full_screen));

        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next ad once this one is closed.
                loadAdmobAd();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        };

        mInterstitialAdMob.setAdListener(adListener);
        return mInterstitialAdMob;

    }
    /**
     * mInterstitialAdMob must already be set by createAdmobFullAd, or this throws.
     */
    private void loadAdmobAd() {
        // create ad request
        AdRequest adRequest
                = new AdRequest.Builder().build();

        // Load ads into Interstitial Ads.
        mInterstitialAdMob.loadAd(adRequest);
    }
    private void showAdmobInterstitial() {
        // The null and isLoaded checks mean that a tap made before any ad has arrived simply skips
        // the ad.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            // show the ad once it has loaded.
            mInterstitialAdMob.show();
        }
    }
    /**
     * Tracks the checked rows for the action mode opened by a long press. selectedCount mirrors
     * the number of checked rows: checking rows 0 and 2 gives "2 selected", and unchecking row 2
     * then gives "1 selected".
     */
    class FolderChoiceListener implements AbsListView.MultiChoiceModeListener {

        private int selectedCount = 0;

        final FolderFragment fragment;


        FolderChoiceListener(FolderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // A new action mode starts from an empty selection, so counts and lists left from a
            // previous mode are reset here.
            selectedCount = 0;
            fragment.selectedFolders.clear();
            fragment.foldersSelected.clear();

            getActivity().getMenuInflater().inflate(R.menu.menu_cab_folders, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // Runs when the mode ends, whether by Back or by actionMode.finish after a delete, and
            // clears the adapter's row highlighting. folderAdapter is set by getAllFolders before
            // any row exists to be selected.
            fragment.folderAdapter.endSelection();

        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

            //noinspection ConstantConditions
            if (checked) {

                selectedCount++;

                fragment.selectedFolders.add(fragment.folderAdapter.getItem(position).getPath()
                );

                fragment.foldersSelected.add(fragment.folderAdapter.getItem(position));


            } else {

                //noinspection ConstantConditions
                fragment.selectedFolders.remove(fragment.folderAdapter.getItem(position).getPath());

                // List.remove(Object) drops the first equal element. Path strings compare by
                // content, while the Folder removal depends on Folder's equals or on getItem
                // returning the same instance that was added.
                fragment.foldersSelected.remove(fragment.folderAdapter.getItem(position));

                selectedCount--;

            }

            // Keeps the adapter's own highlight state in step with the ListView's checked state.
            fragment.folderAdapter.setSelection(position, checked);

            mode.setTitle(selectedCount+" selected");

        }

        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, final MenuItem menuItem) {


            switch(menuItem.getItemId()) {


                // Shows a custom confirm dialog; nothing is deleted unless its OK button is
                // pressed.
                case R.id.menu_delete:

                    LayoutInflater lf = LayoutInflater.from(getActivity());
                    View layout = lf.inflate(R.layout.dialog_box_delete, null);
                    TextView deleteAlertText = layout.findViewById(R.id.message);
                    TextView title = layout.findViewById(R.id.title_text);

                    title.setText(fragment.getResources().getString(R.string.delete_folder));
                    deleteAlertText.setText(fragment.getResources().getString(R.string.this_will_delete_folder));

                    Button btn_ok = layout.findViewById(R.id.btn_ok);
                    Button btn_cancel = layout.findViewById(R.id.btn_cancel);

                   final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(layout);
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // getIdentifier returns 0 when the platform has no titleDivider, and the null
                    // check then skips the recolouring.
                    View divider = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (null != divider){
                        divider.setBackgroundColor(Color.TRANSPARENT);
                    }

                    dialog.show();

                    btn_ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Reset here as well as in onCreateActionMode. actionMode.finish below
                            // ends the mode and, through onDestroyActionMode, clears the adapter
                            // selection.
                            selectedCount=0;
                            // DeleteFolders copies selectedFolders when it is made, so a next
                            // action mode may clear the list while the task runs.
                            new DeleteFolders(fragment).execute();
                            dialog.dismiss();
                            actionMode.finish();


                        }
                    });
                    btn_cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();


                        }
                    });


                    break;


                // Exactly one selected folder gets the full details layout; any other count gets a
                // summary of the count and the combined size.
                case R.id.menu_details:

                    View layout2;
                    Button ok;

                    if (fragment.foldersSelected.size()==1)
                    {
                        LayoutInflater lf2 = LayoutInflater.from(getActivity());
                        layout2 = lf2.inflate(R.layout.dialog_box_details_folder, null);
                        TextView folder_path = layout2.findViewById(R.id.folder_path);
                        TextView total_videos = layout2.findViewById(R.id.total_videos);
                        TextView size = layout2.findViewById(R.id.size);
                        TextView name = layout2.findViewById(R.id.folder_name);
                        ok=layout2.findViewById(R.id.btn_ok);

                        name.setText(fragment.foldersSelected.get(0).getName());
                        folder_path.setText(fragment.foldersSelected.get(0).getPath());
                        total_videos.setText(String.format(Locale.US,"%d",
                                        fragment.foldersSelected.get(0).getTotalVideos()));
                        // getTotalSize is passed to humanReadableByteCount, with false as its
                        // second argument, to get the display text.
                        String total_size= TheUtility.humanReadableByteCount(fragment.foldersSelected.get(0).getTotalSize(),false);
                        size.setText(total_size);
                    }
                    else
                    {
                        LayoutInflater lf2 = LayoutInflater.from(getActivity());
                        layout2 = lf2.inflate(R.layout.dialog_box_details_multiple_folder, null);
                        TextView total_size = layout2.findViewById(R.id.video_size);
                        ok=layout2.findViewById(R.id.btn_ok);
                        TextView total_selected=layout2.findViewById(R.id.total_selected);
                        total_selected.setText(""+fragment.foldersSelected.size());
                        // Sizes are summed in a long so large totals don't overflow an int; for
                        // example, folders of 1500 and 2500 give 4000 before formatting.
                        long video_size=0;
                        for(int i=0;i<fragment.foldersSelected.size();i++)
                        {
                            video_size=video_size+fragment.foldersSelected.get(i).getTotalSize();
                        }
                        total_size.setText(TheUtility.humanReadableByteCount(video_size,false));
                    }
                    final Dialog dialog2 = new Dialog(getActivity());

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

            // Returning false reports the item as not handled; the mode is ended only by the
            // delete dialog's OK button.
            return false;
        }





    }

    class FolderClickListener implements AdapterView.OnItemClickListener {

        final FolderFragment fragment;

        Intent intent;

        FolderClickListener(FolderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

           // The intent carries the tapped folder's path and name under the keys "path" and
           // "name", the same keys VideoFragment reads from its activity's intent.
           intent=new Intent(view.getContext(),VideoActivity.class);
            intent.putExtra("path",fragment.folders.get(position).getPath());
            intent.putExtra("name",fragment.folders.get(position).getName());
            view.getContext().startActivity(intent);
            showAdmobInterstitial();
            // The host activity is finished after the new one starts and the ad is shown, so Back
            // from the folder's videos does not return to this list.
            getActivity().finish();

        }

    }


    class FolderLongClickListener implements AdapterView.OnItemLongClickListener {

        final FolderFragment fragment;

        FolderLongClickListener(FolderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


            
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }



    /**
     * Loads the folder list off the main thread, then on the main thread hands it to a new
     * FolderAdapter set on listView.
     */
    private class getAllFolders extends AsyncTask<Void, Void, Void>
    {
        final FolderFragment fragment;
        private getAllFolders(FolderFragment fragment)
        {
            this.fragment=fragment;

        }
        protected Void loadFolders(Void... params)
        {
            VideoandFoldersUtility vp=new VideoandFoldersUtility(getContext());
            // fetchAllVideos runs before fetchAllFolders; its returned list is not kept here.
            vp.fetchAllVideos();
            fragment.folders=vp.fetchAllFolders();

            return null;
        }
        protected void showFolders(Void result)
        {
            // A new adapter replaces any previous one and is built from the same list object
            // stored in folders.
            fragment.folderAdapter =new FolderAdapter(getContext(),fragment.folders);
            fragment.listView.setAdapter(fragment.folderAdapter);

            super.onPostExecute(result);

        }
        @Override
        protected Void doInBackground(Void... params) {
            return loadFolders(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showFolders(aVoid);
        }
    }
    /**
     * Removes the selected paths from storage, then in onPostExecute from the adapter's data, and
     * tells the list view.
     */
    private class DeleteFolders extends AsyncTask<Void, Void, Void>
    {
        final FolderFragment fragment;
        private final List<String> deleted;
        private DeleteFolders(FolderFragment fragment)
        {
            this.fragment=fragment;
            deleted=new ArrayList<>(fragment.selectedFolders);
        }
        protected Void deleteSelectedFolders(Void... params)
        {
            VideoandFoldersUtility vp=new VideoandFoldersUtility(getContext());
            // Runs on the worker thread; the adapter is not touched until onPostExecute, which
            // runs on the main thread.
            vp.deleteFolders(deleted);

            return null;
        }
        protected void refreshAfterFolderDelete(Void result)
        {
            // The same path snapshot is removed from the adapter's data, and then the list view
            // redraws.
            fragment.folderAdapter.deleteFolder(deleted);
            fragment.folderAdapter.notifyDataSetChanged();
            super.onPostExecute(result);

        }
        @Override
        protected Void doInBackground(Void... params) {
            return deleteSelectedFolders(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            refreshAfterFolderDelete(aVoid);
        }
    }

    class FolderIdleRunnable implements Runnable
    {

        final FolderFragment fragment;
        FolderIdleRunnable(FolderFragment fragment)
        {
            this.fragment=fragment;

        }

        @Override
        public void run() {

        }
    }
}
