/*
 * Shows a bottom-sheet dialog for picking where a document goes: a top-level folder, or one
 * sub-folder inside it. Top-level folders come from the view model's photo list, and each folder's
 * contents are kept as a JSON list in its childrenJson. The field state (0, 1 or 2) records how
 * deep the user has gone. onItemClick moves it down a level and the back button moves it up one
 * level, while parentIndex and childIndex record the picks. The new-folder action either inserts a
 * top-level record or rewrites the parent's childrenJson, then waits for a matching tag on
 * keyEvent before refreshing. The save button passes the whole selection to SaveCallback.
 */
package com.cyrotor.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.eldezo.wgxtwgxh.photodetail.CardResultActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.folder.adapter.FolderAdapter
import com.app.viewmodel.IdentityViewModel
import com.zs.scan.turing.R
import appkit.db.core.DocumentItem
import scankit.widget.dialog.InputDialog
import app.common.util.ClickBinder
import app.common.util.ToastUtils
import java.lang.reflect.Type

/**
 * When type is 2, the titles say "move" instead of "save". When type is 1, the save button closes
 * the dialog without calling the callback.
 */
class FileSaveDialog(val mContext: Context, val viewModel: IdentityViewModel, val type: Int = 0) : BaseBottomDialog() {
    /**
     * Holds only the top-level records whose isFolder is true, in load order. parentIndex indexes
     * into this list.
     */
    private var displayDatas: MutableList<DocumentItem> = mutableListOf()
    /**
     * Holds only the folder entries decoded from the chosen parent's childrenJson, and is the list
     * the adapter shows at level 1. The objects are the same ones held in allChildDatas.
     */
    private var childDatas: MutableList<DocumentItem> = mutableListOf()
    /**
     * Holds every record decoded from the chosen parent's childrenJson, documents included. Adding
     * a new sub-folder appends to it and writes it back in full.
     */
    private var allChildDatas: MutableList<DocumentItem> = mutableListOf()
    /**
     * Holds every record decoded from the chosen sub-folder's childrenJson. It is filled only on
     * entering level 2.
     */
    private var selectedChildDatas: MutableList<DocumentItem> = mutableListOf()
    private var folderAdapter: FolderAdapter? = null
    // 0: top-level folders, 1: inside a folder, 2: inside a sub-folder
    private var state = 0
    /**
     * Index into displayDatas. It is set when a top-level folder is tapped.
     */
    private var parentIndex = 0
    /**
     * Index into childDatas. It is set when a sub-folder is tapped.
     */
    private var childIndex = 0
    var saveCallback: SaveCallback? = null
    private var allDatas: List<DocumentItem>? = null
    /**
     * Created lazily by showBottomDialog and reused afterwards. It is dismissed once the matching
     * keyEvent tag arrives.
     */
    private var bottomDialog: LoadingDialog? = null

    override fun getLayoutId(): Int = 2131427403

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 2131755729)
    }

    /**
     * Must run after the dialog's view exists, because every lookup goes through view!!.
     * onInitView ensures this.
     */
    private fun initViews() {
        displayDatas = mutableListOf()
        childDatas = mutableListOf()
        view!!.findViewById<ImageView>(R.id.iv_close).setOnClickListener { onCloseClick(it) }
        folderAdapter = FolderAdapter(mContext)
        // Loading is asynchronous, so the adapter is filled later, in onDatasLoaded.
        loadFolders()
        if (type == 2) {
            view!!.findViewById<TextView>(R.id.tv_title).text = "移动至所有文档"
        }
        view!!.findViewById<TextView>(R.id.tv_new_create).let {
            ClickBinder.bind(it, object : ClickBinder.ClickListener {
                override fun onClick() {
                    val inputDialog = InputDialog(mContext as Activity, "新建文件夹", "新建文件夹")
                    inputDialog.setInputListener(object : InputDialog.InputListener {
                        // Empty names are refused with a toast. At level 2 this button is
                        // disabled, so only levels 0 and 1 are handled here.
                        override fun onInput(content: String) {
                            if (content.isEmpty()) {
                                ToastUtils.show("文件夹名称不能为空")
                                return
                            }
                            // Folder creation, like loading, happens only when the host is a
                            // CardResultActivity.
                            if (mContext is CardResultActivity) {
                                if (state == 0) {
                                    val record = DocumentItem()
                                    record.isFolder = true
                                    record.name = content
                                    record.time = System.currentTimeMillis()
                                    record.type = 0
                                    // An empty childrenJson makes onItemClick skip parsing, so the
                                    // new folder opens as empty.
                                    record.childrenJson = ""
                                    showBottomDialog()
                                    viewModel.insertFile(record = record, tag = "dialog_insert")
                                    // The observer reacts only to the "dialog_insert" tag, so
                                    // events for other tags leave the loading dialog open.
                                    viewModel.keyEvent.observe(this@FileSaveDialog) { key -> onInsertDialog(key) }
                                } else if (state == 1) {
                                    val childRecord = DocumentItem()
                                    childRecord.isFolder = true
                                    childRecord.name = content
                                    childRecord.time = System.currentTimeMillis()
                                    // The sub-folder is never written as its own row. It exists
                                    // only inside the parent's childrenJson, which the next line's
                                    // update persists.
                                    childRecord.type = 1
                                    // childDatas is the list the adapter currently holds, so the
                                    // notifyDataSetChanged in onUpdateDialog shows the new entry.
                                    childDatas.add(childRecord)
                                    allChildDatas.add(childRecord)
                                    val gson = Gson()
                                    // allChildDatas is serialized, so the parent keeps its
                                    // documents next to the folders.
                                    val json = gson.toJson(allChildDatas)
                                    displayDatas[parentIndex].childrenJson = json
                                    showBottomDialog()
                                    // The parent record was changed in place above, so the same
                                    // object is sent to updateFile.
                                    viewModel.updateFile(record = displayDatas[parentIndex], tag = "dialog_update")
                                    viewModel.keyEvent.observe(this@FileSaveDialog) { key -> onUpdateDialog(key) }
                                }
                            }
                        }

                        private fun onUpdateDialog(key: String?) {
                            // Any other tag is ignored. A null key throws because of the !!.
                            if (key!! == "dialog_update") {
                                view!!.findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.VISIBLE
                                view!!.findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
                                // This refreshes the current list without reloading from the view
                                // model.
                                folderAdapter!!.notifyDataSetChanged()
                                bottomDialog?.dismiss()
                            }
                        }

                        private fun onInsertDialog(key: String?) {
                            if (key!! == "dialog_insert") {
                                // onDatasLoaded appends to displayDatas, so the list is cleared
                                // first. Without that, every existing folder would appear twice
                                // after the reload.
                                displayDatas = mutableListOf()
                                loadFolders()
                                view!!.findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.VISIBLE
                                view!!.findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
                                bottomDialog?.dismiss()
                            }
                        }
                    })
                    inputDialog.show()
                }

            })
        }
        view!!.findViewById<TextView>(R.id.tv_save).let {
            ClickBinder.bind(it, object : ClickBinder.ClickListener {
                override fun onClick() {
                    // The folder id sent is always the top-level folder at parentIndex, even at
                    // deeper levels. The callback has to use state, childIndex and the lists to
                    // find the sub-folder. With no folders loaded, nothing is sent, but the dialog
                    // still closes.
                    if (type != 1 && displayDatas != null && displayDatas!!.size >= 1 && saveCallback != null) {
                        saveCallback?.onSave(displayDatas!![parentIndex].id, displayDatas, state, parentIndex, childIndex, allChildDatas, selectedChildDatas)
                    }
                    dismiss()
                }
            })
        }
        view!!.findViewById<TextView>(R.id.tv_back_level).let {
            ClickBinder.bind(it, object : ClickBinder.ClickListener {
                override fun onClick() {
                    // The state 1 check comes before the state 2 check. If the order were swapped,
                    // leaving level 2 would set state to 1 and the level-1 block would then run
                    // too, jumping straight back to the top.
                    if (state == 1) {
                        view!!.findViewById<TextView>(R.id.tv_new_create).isEnabled = true
                        view!!.findViewById<TextView>(R.id.tv_title).text = if (type == 2) "移动至所有文档" else "文档保存至'所有文档'"
                        view!!.findViewById<TextView>(R.id.tv_title_tip).text = ""
                        view!!.findViewById<TextView>(R.id.tv_title_tip).visibility = View.GONE
                        view!!.findViewById<TextView>(R.id.tv_back_level).visibility = View.GONE
                        if (displayDatas != null && displayDatas!!.size > 0) {
                            view!!.findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.VISIBLE
                            view!!.findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
                            // This restores the top-level list that was swapped out when a folder
                            // was opened.
                            folderAdapter!!.setNewInstance(displayDatas)
                        } else {
                            view!!.findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.GONE
                            view!!.findViewById<LinearLayout>(R.id.lt_empty).visibility = View.VISIBLE
                        }
                        state = 0
                    }

                    if (state == 2) {
                        view!!.findViewById<TextView>(R.id.tv_new_create).isEnabled = true
                        // The title is rebuilt from the parent name alone, since the sub-folder
                        // part is dropped. For example, parent "A" gives "文档保存至'A'".
                        view!!.findViewById<TextView>(R.id.tv_title).text = "文档${if (type == 2) "移动" else "保存"}至'" + displayDatas!![parentIndex].name + "'"
                        view!!.findViewById<TextView>(R.id.tv_title_tip).text = displayDatas!![parentIndex].name.toString()
                        view!!.findViewById<TextView>(R.id.tv_title_tip).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tv_back_level).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tv_child_title_tip).visibility = View.GONE

                        if (childDatas != null && childDatas!!.size > 0) {
                            view!!.findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.VISIBLE
                            view!!.findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
                            // Level 1 reuses the childDatas decoded earlier, so any sub-folder
                            // added at level 1 is still shown.
                            folderAdapter!!.setNewInstance(childDatas)
                        } else {
                            view!!.findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.GONE
                            view!!.findViewById<LinearLayout>(R.id.lt_empty).visibility = View.VISIBLE
                        }
                        state = 1
                    }
                }
            })
        }
        folderAdapter!!.setOnItemClickListener { mAdapter, view, position -> onItemClick(mAdapter, view, position) }
    }

    /**
     * A fresh LiveData is assigned before loading, so observers added on earlier calls stay on the
     * old object and are not triggered again. Nothing is loaded unless the host is a
     * CardResultActivity.
     */
    private fun loadFolders() {
        if (mContext is CardResultActivity) {
            viewModel.photoList = MutableLiveData<List<DocumentItem>?>()
            viewModel.loadPhotos()
            viewModel.photoList.observe(this) { list -> onDatasLoaded(list) }
        }
    }

    /**
     * A null list is ignored. Otherwise only folders are kept. For example, a list of five items
     * with two folders adds two rows.
     */
    private fun onDatasLoaded(list: List<DocumentItem>?) {
        if (list != null) {
            allDatas = list
            for (i in list.indices) {
                if (list[i].isFolder) {
                    displayDatas!!.add(list[i])
                }
            }
            folderAdapter!!.setNewInstance(displayDatas)
            // The adapter is attached to the RecyclerView only in this branch, when at least one
            // folder exists. The empty view stays as it is otherwise.
            if (displayDatas != null && displayDatas!!.size > 0) {
                view!!.findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
                val mAdapter = view!!.findViewById<RecyclerView>(R.id.ry_save_index)
                mAdapter.adapter = folderAdapter
            }

        }
    }

    /**
     * Each tap moves one level deeper. At level 0 the tap picks a parent and decodes its contents.
     * At level 1 it picks a sub-folder and loads its contents into selectedChildDatas.
     */
    private fun onItemClick(mAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (displayDatas == null || displayDatas!!.size <= 0) {
            return
        }
        if (state == 0) {
            parentIndex = position
            state = 1
            this.view!!.findViewById<TextView>(R.id.tv_new_create).isEnabled = true
            this.view!!.findViewById<TextView>(R.id.tv_title).text = "文档${if (type == 2) "移动" else "保存"}至'" + displayDatas!![position].name + "'"
            this.view!!.findViewById<TextView>(R.id.tv_title_tip).text = displayDatas!![position].name.toString()
            this.view!!.findViewById<TextView>(R.id.tv_back_level).visibility = View.VISIBLE
            this.view!!.findViewById<TextView>(R.id.tv_title_tip).visibility = View.VISIBLE
            // Both lists are reset so contents from a previously opened parent do not carry over.
            childDatas = mutableListOf()
            allChildDatas = mutableListOf()
            displayDatas!![position].childrenJson?.let {
                if (it.isNotEmpty()) {
                    val gson2 = Gson()
                    val listType: Type = object : TypeToken<List<DocumentItem>>() {}.type
                    // Gson fills the list with every record, folders and documents alike. For
                    // example, a parent holding two folders and one document gives childDatas two
                    // entries and allChildDatas three.
                    val records: MutableList<DocumentItem> = gson2.fromJson(displayDatas!![position].childrenJson, listType)
                    for (i in records.indices) {
                        if (records[i].isFolder) {
                            childDatas.add(records[i])
                        }
                    }
                    allChildDatas = records
                }
            }
            if (childDatas != null && childDatas!!.size > 0) {
                this.view!!.findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.VISIBLE
                this.view!!.findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
            } else {
                this.view!!.findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.GONE
                this.view!!.findViewById<LinearLayout>(R.id.lt_empty).visibility = View.VISIBLE
            }
            folderAdapter!!.setNewInstance(childDatas)
        } else if (state == 1) {
            // position is now an index into childDatas, because that is the list the adapter holds
            // at this level.
            childIndex = position
            state = 2
            // New folders are limited to two levels, so the create button is disabled here.
            this.view!!.findViewById<TextView>(R.id.tv_new_create).isEnabled = false
            this.view!!.findViewById<TextView>(R.id.tv_title).text = "文档${if (type == 2) "移动" else "保存"}至'" + displayDatas!![parentIndex].name + ">" + childDatas!![childIndex].name + "'"
            this.view!!.findViewById<TextView>(R.id.tv_title_tip).text = displayDatas!![parentIndex].name.toString()
            this.view!!.findViewById<TextView>(R.id.tv_child_title_tip).visibility = View.VISIBLE
            this.view!!.findViewById<TextView>(R.id.tv_child_title_tip).text = childDatas[childIndex].name.toString()
            this.view!!.findViewById<TextView>(R.id.tv_back_level).visibility = View.VISIBLE
            this.view!!.findViewById<TextView>(R.id.tv_title_tip).visibility = View.VISIBLE
            // No third level is listed. The list and the empty view are both hidden, leaving only
            // the title path.
            this.view!!.findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.GONE
            this.view!!.findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
            selectedChildDatas = mutableListOf()
            childDatas[childIndex].childrenJson?.let {
                if (it.isNotEmpty()) {
                    val gson2 = Gson()
                    val listType: Type = object : TypeToken<List<DocumentItem>>() {}.type
                    val records: MutableList<DocumentItem> = gson2.fromJson(childDatas[childIndex].childrenJson, listType)
                    for (i in records.indices) {
                        // Every record is copied, documents included, and handed to SaveCallback
                        // as the sub-folder's current contents.
                        selectedChildDatas.add(records[i])
                    }
                }
            }
        } else {
            // This branch handles state 2, which normally is not reached because the list is
            // hidden at that level.
            this.view!!.findViewById<TextView>(R.id.tv_new_create).isEnabled = false
            this.view!!.findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.GONE
            this.view!!.findViewById<LinearLayout>(R.id.lt_empty).visibility = View.VISIBLE
        }
    }

    private fun onCloseClick(v: View) {
        dismiss()
    }

    private fun showBottomDialog() {
        // The loading dialog is built once, then shown again on the same child fragment manager
        // for each create action.
        if (bottomDialog == null) {
            bottomDialog = LoadingDialog(mContext, 1)
        }
        bottomDialog!!.show(this.childFragmentManager)
    }

    /**
     * initViews runs after super, so the dialog's view is already available to its view!! lookups.
     */
    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        initViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Receives the full selection. The top-level folder id and list, the level reached and both
     * indices identify the destination. allChildDatas and selectedChildDatas carry the decoded
     * contents of the parent and of the sub-folder.
     */
    interface SaveCallback {
        fun onSave(folderId: Int, folderList: MutableList<DocumentItem>, state: Int, parentIndex: Int, childIndex: Int, allChildDatas: MutableList<DocumentItem>, selectedChildDatas: MutableList<DocumentItem>)
    }
}
