/*
 * Shows a document list three levels deep and handles its sorting, searching, selecting, renaming,
 * sharing and deleting. The view model's photoList fills allItems. level decides whether
 * getCurrentList returns allItems, folderItems or fileItems, and that list is what the adapter
 * shows. selectedPosition points into allItems and subFolderIndex points into folderItems; a
 * rename uses both to write child lists back as JSON into their parents before the top-level item
 * goes to updateFile. Dialog actions get the fragment itself and work through the alias members at
 * the end, and views are looked up through viewCache, which is emptied in onDestroyView.
 */
package com.obmeren.app.documents

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.app.ui.base.BaseListFragment
import com.google.gson.Gson
import com.cyrotor.ui.SortPopup
import com.cyrotor.ui.LoadingDialog
import com.cyrotor.ui.MoreActionDialog
import com.scanlist.adapter.DocumentAdapter
import com.app.viewmodel.IdentityViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zs.scan.turing.R
import org.koin.androidx.viewmodel.ext.android.getViewModel
import appkit.db.core.DocumentItem
import app.navigation.core.attachToContainer
import app.navigation.core.showDialog
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.valvono.main.files.DeleteConfirmAction
import com.valvono.main.files.ShareClickAction
import app.common.util.TopBarHelper
import app.common.util.ClickBinder
import app.common.util.PrefsUtil.getBoolean
import app.common.util.PrefsUtil.putBoolean
import app.common.util.toast
import scankit.widget.dialog.ConfirmDialog
import scankit.widget.dialog.InputDialog

/**
 * Implementing OnRefreshListener lets initViews register the fragment itself on sry_content, so a
 * pull gesture calls onRefresh.
 */
class DocumentListFragment : BaseListFragment<IdentityViewModel>(), OnRefreshListener {
    var moreDialog: MoreActionDialog? = null
    /**
     * Sort code read by refreshList, where 0 to 5 each choose a key and direction and any other
     * value leaves the order as it is; onRefresh sets it back to 0.
     */
    var listType = 0
    /**
     * Index into allItems of the opened top-level item; renames at levels 1 and 2 write JSON back
     * into allItems at this index and send that item to updateFile.
     */
    var selectedPosition = 0
    /**
     * Index into folderItems of the opened second-level item, whose childrenJson gets fileItems on
     * a level-2 rename.
     */
    var subFolderIndex: Int = 0
    /**
     * 0 shows allItems, 1 folderItems and 2 fileItems; the back button lowers it one step at a
     * time.
     */
    var level = 0
    var inSelectMode = false
    var sortPopup: SortPopup? = null
    var deleteDialog: ConfirmDialog? = null
    var loadingDialog: LoadingDialog? = null
    var renameDialog: InputDialog? = null
    /**
     * Top-level documents, filled by the photoList observer with the very list the view model
     * delivered.
     */
    var allItems = mutableListOf<DocumentItem>()
    var folderItems = mutableListOf<DocumentItem>()
    var fileItems = mutableListOf<DocumentItem>()
    /**
     * Holds whichever list getCurrentList last picked, so it is another reference to one of the
     * three lists above, not a separate copy.
     */
    var searchResults = mutableListOf<DocumentItem>()
    /**
     * View lookups by id, kept until onDestroyView so repeated findViewById calls skip the tree
     * search.
     */
    val viewCache = mutableMapOf<Int, View>()

    override fun getLayoutId(): Int {
        return 2131427435
    }

    override fun createViewModel(): IdentityViewModel {
        return getViewModel()
    }
    var enabled = true
    /**
     * Built on first use, so the first access must come after the fragment is attached to its
     * activity.
     */
    val adapter: DocumentAdapter by lazy { DocumentAdapter(requireActivity()) }

    /**
     * Points searchResults at the list for the current level and returns it; for example, level 1
     * returns folderItems itself, so sorting or editing the result changes folderItems. A level
     * outside 0 to 2 keeps whatever searchResults held before.
     */
    fun getCurrentList(): MutableList<DocumentItem> {
        searchResults = when (level) {
            0 -> allItems
            1 -> folderItems
            2 -> fileItems
            else -> searchResults
        }
        return searchResults
    }

    /**
     * Sorts the current list in place: 0 newest createTime first, 1 oldest first, 2 name Z to A, 3
     * name A to Z, 4 time ascending, 5 time descending. Descending orders come from a stable
     * ascending sort followed by reverse, so items with equal keys also end up in reverse order.
     */
    fun refreshList() {
        when (listType) {
            0 -> {
                getCurrentList().sortWith(compareBy { it.createTime })
                getCurrentList().reverse()
            }
            1 -> {
                getCurrentList().sortWith(compareBy { it.createTime })
            }
            2 -> {
                getCurrentList().sortWith(compareBy { it.name })
                getCurrentList().reverse()
            }
            3 -> {
                getCurrentList().sortWith(compareBy { it.name })
            }
            4 -> {
                getCurrentList().sortWith(compareBy { it.time })
            }
            5 -> {
                getCurrentList().sortWith(compareBy { it.time })
                getCurrentList().reverse()
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Swaps every list for a new empty one, returns the indices to the top, shows only the main
     * top bar and the add-folder button, then asks for a reload. The adapter keeps its old list
     * until the photoList observer hands it the fresh one.
     */
    fun resetState() {
        inSelectMode = true
        folderItems = mutableListOf()
        fileItems = mutableListOf()
        level = 0
        selectedPosition = 0
        subFolderIndex = 0
        searchResults = mutableListOf()
        allItems = mutableListOf()
        findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
        findViewById<TextView>(R.id.tv_back_level).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
        loadDocuments()
    }

    /**
     * A null list is ignored. finishRefresh ends a running pull-to-refresh, and the list is sorted
     * by createTime ascending and then reversed, so createTimes 5, 9, 7 end up as 9, 7, 5, which
     * is the same as sort code 0. Because allItems is the same object as list, sorting one sorts
     * the other.
     */
    override fun observeViewModel() {
        viewModel.photoList.observe(this) { list ->
            if (list != null) {
                findViewById<SmartRefreshLayout>(R.id.sry_content).finishRefresh()
                allItems = list as MutableList<DocumentItem>
                list.sortWith(compareBy { it.createTime })
                allItems.reverse()
                searchResults = allItems
                adapter.setNewInstance(searchResults)
                adapter.setSelectMode(false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // initViews has just set isFirst2 to true, so the first resume after it resets the state;
        // later resumes find the flag false and skip both blocks.
        if (getBoolean("isFirst2")) {
            resetState()
        }
        // The flag is cleared only here, after the check above has already seen it, so the reset
        // and the container attach happen together, once.
        if (getBoolean("isFirst2")) {
            putBoolean("isFirst2", false)
            requireActivity().attachToContainer(findViewById<FrameLayout>(R.id.fl_container))
        }
    }

    /**
     * The result arrives later through photoList, not as a return value; an exception thrown by
     * the request is swallowed and the list stays as it was.
     */
    fun loadDocuments() {
        try {
            viewModel?.loadPhotos()
        } catch (e: Exception) {
        }
    }

    @SuppressLint("MissingInflatedId")
    override fun initViews() {
        // Sets the flag that the next onResume uses to run resetState and attach the container.
        putBoolean("isFirst2", true)
        findViewById<SmartRefreshLayout>(R.id.sry_content).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.sry_content).setOnRefreshListener(this)
        putBoolean("isFirstDocument", true)
        TopBarHelper.setup(requireActivity(), findViewById<LinearLayout>(R.id.ly_top))
        TopBarHelper.setup(requireActivity(), findViewById<LinearLayout>(R.id.ly_top_file))
        TopBarHelper.setup(requireActivity(), findViewById<LinearLayout>(R.id.ly_search))
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            adapter.setSelectMode(false)
        }
        // Turns on select mode, then hides rename when more than one non-folder item is selected;
        // folders are left out of the count.
        findViewById<TextView>(R.id.tv_all_selector).setOnClickListener {
            adapter.setSelectMode(true)
            var checkedCount = 0
            getCurrentList().forEach { item ->
                if (item.isSelected && !item.isFolder) checkedCount++
            }
            if (checkedCount > 1) {
                findViewById<TextView>(R.id.tv_rename).visibility = View.GONE
            }
        }
        // Steps up one level, for example from 2 to 1 so that folderItems is shown. At level 0 the
        // level stays the same and only the bars are reset. The list is re-sorted and then given
        // to the adapter as its new data.
        findViewById<TextView>(R.id.tv_back_level).setOnClickListener {
            if (level == 2) {
                level = 1
                findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
            } else if (level == 1) {
                level = 0
                findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
            }
            if (level == 0) {
                findViewById<TextView>(R.id.tv_back_level).visibility = View.GONE
            }
            if (findViewById<LinearLayout>(R.id.ly_buttom_action).visibility == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            }
            if (findViewById<LinearLayout>(R.id.ly_top_file).visibility == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            }
            if (findViewById<LinearLayout>(R.id.ly_search).visibility == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
            }
            if (findViewById<LinearLayout>(R.id.ly_top).visibility == View.GONE) {
                findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            }
            refreshList()
            adapter.setNewInstance(getCurrentList())
        }
        findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            requireActivity().showDialog(SearchClickAction(this))
        }
        // Closes the search bar; getCurrentList points searchResults back at the list for the
        // current level before the redraw.
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            getCurrentList()
            adapter.notifyDataSetChanged()
        }
        // Only the IME search action is handled and consumed; other actions return false so the
        // default handling goes on. Empty trimmed text shows a toast. Otherwise the keyword goes
        // to FileSearchActivity with request code 300 and the list reloads from the top.
        findViewById<EditText>(R.id.et_search_content).setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                var searchContent = v.text.toString().trim()
                if (searchContent.isNotEmpty()) {
                    startActivityForResult(Intent(requireActivity(), FileSearchActivity::class.java).putExtra("keyword", v.text.toString().trim()), 300)
                    resetState()
                } else {
                    "搜索内容不能为空".toast()
                }
                return@setOnEditorActionListener true
            }
            false
        }
        findViewById<TextView>(R.id.tv_share).setOnClickListener {
            requireActivity().showDialog(ShareClickAction(this))
        }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            requireActivity().showDialog(DeleteConfirmAction(this))
        }
        findViewById<TextView>(R.id.tv_rename).setOnClickListener {
            requireActivity().showDialog(RenameClickAction(this))
        }
        val rvDocument = findViewById<RecyclerView>(R.id.rv_document)
        rvDocument.adapter = adapter
        // Shown by the adapter in place of rows whenever its list is empty.
        val empty = LayoutInflater.from(requireActivity()).inflate(R.layout.duod_layout_empty, null)
        adapter.setEmptyView(empty)
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The dialog is built once, with the name and path of the first row tapped. Later
                // taps reuse it: the listener is replaced with a handler bound to this position,
                // and setTitle after showNow shows this row's name and path.
                if (view.id == R.id.iv_more) {
                    if (moreDialog == null) {
                        moreDialog = MoreActionDialog(requireActivity(), getCurrentList()[position].name, getCurrentList()[position].path)
                    }
                    moreDialog!!.setOnActionListener(MoreFoldActionHandler(this@DocumentListFragment, position, adapter))
                    moreDialog!!.showNow(childFragmentManager, "moreFoldDialog")
                    moreDialog!!.setTitle(getCurrentList()[position].name, getCurrentList()[position].path)
                }
                // Toggles this row and counts the selected non-folder items. Two or more hide
                // rename and fewer show it. A count of 0, which includes a selection made only of
                // folders, brings back the main top bar; any other count shows the file top bar
                // and the bottom action bar.
                if (view.id == R.id.iv_selector) {
                    this@DocumentListFragment.adapter.setSelected(position)
                    var checkedCount = 0
                    getCurrentList().forEach { item ->
                        if (item.isSelected && !item.isFolder) checkedCount++
                    }

                    if (checkedCount >= 2) {
                        findViewById<TextView>(R.id.tv_rename).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.tv_rename).visibility = View.VISIBLE
                    }
                    if (checkedCount == 0) {
                        findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ly_top).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.VISIBLE
                    }
                }
            }
        })

        // A tap on a row hands its position to PhotoItemClickAction, shown as a dialog.
        adapter.setOnItemClickListener { _, _, position ->
            requireActivity().showDialog(PhotoItemClickAction(this, position))
        }

        val ivSort = findViewById<ImageView>(R.id.iv_sort)
        ClickBinder.bind(ivSort, object : ClickBinder.SortListener {
            override fun onSort() {
                requireActivity().showDialog(SortDialogAction(this@DocumentListFragment))
            }
        })

        // 添加"添加"按钮点击监听
        findViewById<ImageView>(R.id.iv_add_fold).setOnClickListener {
            requireActivity().showDialog(AddFolderAction(this))
        }
    }

    /**
     * Sets the sort code back to 0, which matches the newest-first order the observer applies.
     * Only level 0 reloads, and its refresh ends in the observer; at deeper levels the spinner is
     * stopped here because no reload follows.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        requireActivity().showDialog {
            inSelectMode = true
            listType = 0
            if (level == 0) {
                loadDocuments()
            } else {
                findViewById<SmartRefreshLayout>(R.id.sry_content).finishRefresh()
            }
            findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
        }
    }

    fun showRenameDialog(position: Int, type: String) {
        // Built once, with the first row's name; setDialogText after show puts in the name of the
        // row now being renamed.
        if (renameDialog == null) {
            renameDialog = InputDialog(
                requireActivity(),
                "重命名",
                content = getCurrentList()[position].name
            )
        }

        // The listener is replaced on each call, so it holds the current position and type.
        renameDialog!!.setInputListener(object : InputDialog.InputListener {
            override fun onInput(text: String) {
                var index = selectedPosition
                if (type == "renmae_fold") {
                    moreDialog?.dismiss()
                    showLoadingDialog()
                } else if (type == "renmae_fifle") {
                    // For a file rename the loading dialog appears only when selectedPosition is
                    // 0; select mode ends and the main top bar returns either way.
                    if (index == 0) {
                        showLoadingDialog()
                    }
                    findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                    adapter.setSelectMode(false)
                }
                // 更新列表项
                if (level == 0) {
                    // At level 0 the renamed item is itself the top-level item that updateFile
                    // receives.
                    index = position
                    getCurrentList()[position].name = text
                    getCurrentList()[position].time = System.currentTimeMillis()
                } else if (level == 1) {
                    getCurrentList()[position].name = text
                    getCurrentList()[position].time = System.currentTimeMillis()
                    // The parent's childrenJson is rebuilt from the whole edited folderItems list.
                    val gson = Gson()
                    val parent = allItems[selectedPosition]
                    val json = gson.toJson(folderItems)
                    parent.childrenJson = json
                } else if (level == 2) {
                    getCurrentList()[position].name = text
                    getCurrentList()[position].time = System.currentTimeMillis()
                    val gson = Gson()
                    // Serializing inner to outer matters: the folder's JSON is updated first, so
                    // the parent's JSON, built from folderItems, already carries the renamed file.
                    val folder = folderItems[subFolderIndex]
                    val json = gson.toJson(fileItems)
                    folder.childrenJson = json
                    val parent = allItems[selectedPosition]
                    val parentJson = gson.toJson(folderItems)
                    parent.childrenJson = parentJson
                }
                // Deeper levels send allItems[selectedPosition], the top-level item whose
                // childrenJson now holds the whole edited tree.
                viewModel.updateFile(allItems[index], type)
                // An observer is added on each input. A result of either rename type closes the
                // loading dialog and redraws only the renamed row.
                viewModel.keyEvent.observe(this@DocumentListFragment) { result ->
                    if (result != null && (result == "renmae_fifle" || result == "renmae_fold")) {
                        loadingDialog?.dismiss()
                        getCurrentList()
                        adapter.notifyItemChanged(position)
                    }
                }
            }
        })

        renameDialog!!.show()
        renameDialog!!.setDialogText("重命名", content = getCurrentList()[position].name)
    }

    fun showLoadingDialog() {
        // Created once and shown again on later calls, through the fragment's own child fragment
        // manager.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(requireActivity(), 1)
        }
        loadingDialog!!.apply {
            show(this@DocumentListFragment.childFragmentManager)
        }

    }


    /**
     * Maps type codes 1 to 10 to their labels; any other code, 0 or negative included, gets the
     * document-scan label.
     */
    private fun getType(type: Int): String {
        return when (type) {
            1 -> "电子证件"
            2 -> "文字提取"
            3 -> "红酒识别"
            4 -> "二维码扫描"
            5 -> "格式转换"
            6 -> "拍照翻译"
            7 -> "车辆合格证识别"
            8 -> "地标识别"
            9 -> "车型识别"
            10 -> "印章识别"
            else -> "文档扫描"
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed view tree, so they must go before a new view is
        // built.
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    // 先查缓存，未命中时从根视图查找并缓存
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewById(id: Int): T {
        var found = viewCache[id]
        if (found == null) {
            found = view?.findViewById(id)
            if (found != null) {
                // Only found views are cached, so a lookup made while view is null tries the tree
                // again next time.
                viewCache[id] = found
            }
        }
        return found as T
    }

    override fun onNavigateBack() {
        // Like a pull to refresh, only the top level reloads; inside a folder the shown rows stay.
        if (level == 0) loadDocuments()
    }

    // The names the list's actions use for the members above
    val items get() = getCurrentList()
    val displayItems get() = allItems
    val datas get() = allItems
    val childDatas get() = folderItems
    val childTwoDatas get() = fileItems
    /**
     * Both viewMode and operationType read level.
     */
    val viewMode get() = level
    val operationType get() = level
    val currentIndex get() = selectedPosition
    val position get() = selectedPosition
    val sortOption get() = listType
    val currentDialog get() = loadingDialog
    fun setViewMode(mode: Int) { level = mode }
    fun setSortField(type: Int) { listType = type }
    fun setSortAscending(ascending: Boolean) {} // listType holds the direction too
    /**
     * Sets only the index; the caller must also set the level and the child list through
     * setViewMode and setFirstLevelItems.
     */
    fun openFirstLevel(index: Int) { selectedPosition = index }
    fun openSecondLevel(index: Int) { subFolderIndex = index }
    /**
     * toMutableList makes a new list, so later changes to the argument do not reach folderItems.
     */
    fun setFirstLevelItems(list: List<DocumentItem>) { folderItems = list.toMutableList() }
    fun setSecondLevelItems(list: List<DocumentItem>) { fileItems = list.toMutableList() }
    fun refreshView() = refreshList()
    fun typeLabel(type: Int) = getType(type)
    /**
     * Goes through the cache in the same way as findViewById.
     */
    fun findCachedViewById(id: Int): View = findViewById(id)
}

// The names PhotoItemClickAction, PhotoComparator, SortKeyComparator and FileSearchActivity use for a document's fields
fun DocumentItem.fileJson() = imagesJson
fun DocumentItem.childJson() = childrenJson
fun DocumentItem.hasChildren() = isFolder
fun DocumentItem.photoId() = id
fun DocumentItem.date() = createTime
/**
 * Same value as date(), so a sort by sortKey orders by createTime.
 */
fun DocumentItem.sortKey() = createTime
val DocumentItem.isGroup get() = isFolder
/**
 * Reads and writes time, the field that sort codes 4 and 5 order by and that a rename stamps with
 * the current time.
 */
var DocumentItem.timestamp: Long get() = time; set(value) { time = value }
