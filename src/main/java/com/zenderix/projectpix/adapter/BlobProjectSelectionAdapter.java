/*
 * Shows a project folder tree as a flat, indented list in which tapping a folder row opens or
 * closes its subfolders in place. The constructors cut the caller's list down to entries of level
 * 0 or less, then put a new BlobProject(0, "") at its head. The adapter keeps and edits that same
 * list object. Each row's indent comes from its level padding, and its arrow turns when the next
 * row is deeper. Row taps restructure the list, while button taps and long presses go to an
 * optional Callback.
 */
package com.zenderix.projectpix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenderix.projectpix.R;
import com.zenderix.projectpix.helper.ProjectHelper;
import com.zenderix.projectpix.model.BlobProject;
import com.zenderix.projectpix.util.Util;

import java.util.Iterator;
import java.util.List;

public class BlobProjectSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_PROJECT = 1;
    public static final int TYPE_HEADER = 0;
    private List<BlobProject> projects;

    private Callback callback;

    /**
     * The caller's list is changed in place and must support removal and insertion. For example,
     * entries with levels [0, 1, 0, 2] become [new, 0, 0].
     */
    public BlobProjectSelectionAdapter(List<BlobProject> projects, Callback callback) {
        Iterator<BlobProject> itr = projects.listIterator();
        while(itr.hasNext()) {
            BlobProject project = itr.next();
            if(project.getLevel() > 0) {
                itr.remove();
            }
        }
        projects.add(0, new BlobProject(0, ""));
        this.projects = projects;
        this.callback = callback;
    }

    /**
     * With no callback, button taps and long presses do nothing, but folder rows still open and
     * close.
     */
    public BlobProjectSelectionAdapter(List<BlobProject> projects) {
        Iterator<BlobProject> itr = projects.listIterator();
        while(itr.hasNext()) {
            BlobProject project = itr.next();
            if(project.getLevel() > 0) {
                itr.remove();
            }
        }
        projects.add(0, new BlobProject(0, ""));
        this.projects = projects;
    }

    public BlobProject getItem(int i) {
        return projects.get(i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType always returns TYPE_PROJECT, so this branch builds every holder and the
        // cast in onBindViewHolder holds.
        if(viewType == TYPE_PROJECT) {
            View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.project_selection_entity, parent, false);

            return new ProjectSelectionViewHolder(itemView, this);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.project_selection_header, parent, false);

            return new ProjectSelectionHeaderViewHolder(itemView);
        }

    }


    @Override
    public int getItemViewType(int position) {
        return TYPE_PROJECT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BlobProject project = projects.get(position);

        ProjectSelectionViewHolder projectHolder = (ProjectSelectionViewHolder) holder;

        // INVISIBLE keeps the button's space, so create-folder rows line up with the other rows.
        if(project.isCreateFolderItem()) {
            projectHolder.mProjectButton.setVisibility(View.INVISIBLE);
        } else {
            projectHolder.mProjectButton.setVisibility(View.VISIBLE);
        }

        // The level padding is in dp. It becomes the arrow's left margin in pixels, which indents
        // deeper rows further.
        int leftMargin = Util.convertDpToPixel(project.getLevelPadding(), projectHolder.mProject.getContext());
        projectHolder.mProject.setText(project.getFolderName());
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) projectHolder.mVisibilityArrow.getLayoutParams();
        layoutParams.setMargins(leftMargin, 0 , 0 , 0);
        projectHolder.mVisibilityArrow.setLayoutParams(layoutParams);
        if(!project.isCreateFolderItem()) {
            projectHolder.mVisibilityArrow.setVisibility(View.VISIBLE);
        } else {
            projectHolder.mVisibilityArrow.setVisibility(View.INVISIBLE);
        }

        // The arrow turns 90 degrees when the next row is deeper, which means this folder is open.
        // Other rows, the last one included, are turned back, as their view may be a reused open one.
        if (project.getSubFolders().length > 0 && (position + 1) < projects.size()) {
            BlobProject nextProject = projects.get(position + 1);
            if(nextProject != null) {
                // For example, a level 0 folder followed by a level 1 row is open, so its arrow
                // points down. If it is followed by another level 0 row, the arrow points right.
                if(nextProject.getLevel() > project.getLevel()) {
                    projectHolder.mVisibilityArrow.setRotation(90.0f);
                } else {
                    projectHolder.mVisibilityArrow.setRotation(0.0f);
                }
            } else {
                projectHolder.mVisibilityArrow.setRotation(0.0f);
            }
        } else {
            projectHolder.mVisibilityArrow.setRotation(0.0f);
        }

    }

    @Override
    public int getItemCount() {
        return projects.size();
    }

    static class ProjectSelectionHeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.projectHeader) TextView mProjectHeader;

        public ProjectSelectionHeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    static class ProjectSelectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        View.OnLongClickListener {

        @BindView(R.id.projectButton) Button mProjectButton;
        @BindView(R.id.project) TextView mProject;
        @BindView(R.id.projectVisibilityArrow) ImageView mVisibilityArrow;

        final BlobProjectSelectionAdapter adapter;

        public ProjectSelectionViewHolder(View view, BlobProjectSelectionAdapter adapter) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            mProjectButton.setOnClickListener(this);
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {
            BlobProject project = adapter.getItem(getAdapterPosition());

            // The holder listens to both the whole row and its button, so the type of the clicked
            // view tells a button tap from a row tap.
            if(view instanceof Button) {
                if(adapter.callback != null) {
                    adapter.callback.onMaterialListItemSelected(getAdapterPosition(), adapter.getItem(getAdapterPosition()));
                }
            } else {
                // A tap on a create-folder row goes to the long-select callback, and the list
                // stays as it is.
                if(project.isCreateFolderItem()) {
                    if(adapter.callback != null) {
                        adapter.callback.onMaterialListItemLongSelected(getAdapterPosition(), adapter.getItem(getAdapterPosition()));
                    }
                    return;
                }
                BlobProject newProject = new BlobProject(project.getLevel() + 1, project.getPath());
                boolean shouldExpand;
                // A folder counts as closed when it is the last row or when the next row is not a
                // create-folder entry. Otherwise the tap only collapses it.
                if((getAdapterPosition() + 1) == adapter.projects.size() || !adapter.projects.get(getAdapterPosition() + 1).isCreateFolderItem()) {
                    shouldExpand = true;
                } else {
                    shouldExpand = false;
                }

                // Clean up the subfolders first
                Iterator<BlobProject> itr = adapter.projects.listIterator();
                while(itr.hasNext()) {
                    BlobProject val = itr.next();
                    if(val.getLevel() > project.getLevel()) {
                        itr.remove();
                    }
                }
                adapter.notifyDataSetChanged();

                if(shouldExpand) {
                    // The tapped project is looked up again because the removal above can shift
                    // its position, so getAdapterPosition may no longer match.
                    int index = adapter.projects.indexOf(project);
                    // The new level+1 entry goes right after the folder, and its subfolders follow
                    // from index+2. For example, a folder at index 3 gets its new entry at 4 and
                    // its first subfolder at 5.
                    adapter.projects.add(index + 1, newProject);
                    // Repopulate the list with all the sub folders of the selected folder
                    adapter.projects.addAll(index + 2, ProjectHelper.loopThroughProjectSubFolders(project, true));
                    // The second refresh is posted 50 ms later on the row view instead of running
                    // inside the click.
                    view.postDelayed( new Runnable() { public void run() {
                        // Notify that our dataset has changed and reload the view
                        adapter.notifyDataSetChanged();
                    }

                    }, 50);
                }

            }

        }

        @Override
        public boolean onLongClick(View view) {
            // A long press anywhere on the row reports that row's position and project.
            if(adapter.callback != null) {
                adapter.callback.onMaterialListItemLongSelected(getAdapterPosition(), adapter.getItem(getAdapterPosition()));
            }
            return true;
        }


    }



    /**
     * Selected is reported for button taps. Long-selected is reported for long presses and for
     * taps on create-folder rows.
     */
    public interface Callback {
        void onMaterialListItemSelected(int position, BlobProject project);
        void onMaterialListItemLongSelected(int position, BlobProject project);
    }
}
