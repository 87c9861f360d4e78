/*
 * Searches the stored documents for a keyword and lists the matches, where items can be nested up
 * to two group levels deep and each group keeps its children as a JSON string in childrenJson.
 * setupView reads the keyword from the intent and wires the views, and onResume and
 * pull-to-refresh call search, which asks the view model to load every item and passes each
 * delivery to onDataLoaded. onDataLoaded keeps the full top-level list in allItems and flattens
 * the matches into searchResults, whose indices are the adapter positions used by the click,
 * rename and delete handlers. Renaming or deleting a nested item decodes the enclosing top-level
 * group's JSON, edits it, re-encodes it and persists that group. Completion tags come back through
 * the view model's keyEvent, and the result handlers then refresh the list and hide the selection
 * bars.
 */
package com.obmeren.app.documents

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.navigation.core.ActivityNavigator
import appkit.db.core.DocumentItem
import scankit.widget.dialog.ConfirmDialog
import scankit.widget.dialog.InputDialog
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import app.common.util.PrefsUtil
import app.common.util.TopBarHelper
import app.common.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.app.ui.base.BaseVmActivity
import com.eldezo.wgxtwgxh.photodetail.PhotoDetailActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.app.viewmodel.IdentityViewModel
import com.scanlist.adapter.DocumentAdapter
import com.photoscan.bean.Photo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.cyrotor.ui.LoadingDialog
import com.zs.scan.turing.R
import org.koin.androidx.viewmodel.ext.android.getViewModel as koinViewModel
import java.io.File
import java.lang.reflect.Type

/**
 * 文件搜索
 */
class FileSearchActivity : BaseVmActivity<IdentityViewModel>(), OnRefreshListener {

    /**
     * The view model comes from Koin rather than being constructed here.
     */
    override fun createViewModel(): IdentityViewModel = koinViewModel(clazz = IdentityViewModel::class)
    override fun getLayoutId(): Int = R.layout.activity_file_search

    /**
     * Flattened matches for the current keyword, replaced on every load. The adapter receives this
     * same list in setNewData, so an index here is an adapter position, and the selection count,
     * rename, delete and item clicks all index into it.
     */
    private var searchResults = mutableListOf<DocumentItem>()
    /**
     * Full top-level list from the latest load. Nested items exist only inside the childrenJson
     * strings of these entries, so rename and delete of level 1 and 2 items edit and persist
     * entries of this list.
     */
    private var allItems = mutableListOf<DocumentItem>()
    /**
     * Keyword from the intent, used as search()'s default. A keyword typed into the search box is
     * passed straight to search() and never stored here, so onResume and pull-to-refresh rerun the
     * intent keyword.
     */
    private var keyword: String? = null

    /**
     * Both dialogs are created on first use and then reused. Each use binds a new listener, so the
     * latest call's closure decides what a confirm acts on.
     */
    private var deleteDialog : ConfirmDialog? = null
    private var renameDialog: InputDialog? = null

    /**
     * LoadingDialog shown while a delete runs. onDeleteResult dismisses it when a result arrives,
     * and the delete handler dismisses it directly when nothing was deleted.
     */
    private var moreMenuDialog: LoadingDialog? = null

    /**
     * The adapter is built with this activity on first access.
     */
    private val adapterLazy = lazy { DocumentAdapter(this) }
    private val adapter: DocumentAdapter by adapterLazy

    /**
     * Cache of looked-up views keyed by resource id, filled by findViewCached. Only non-null views
     * are stored.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    @SuppressLint("SuspiciousIndentation")
    override fun initFields() {}
    override fun initViews() {}

    /**
     * Creates the LoadingDialog on the first call and shows it on every call, reusing the same
     * instance.
     */
    private fun showMoreMenuFor() {
        if (moreMenuDialog == null) {
            moreMenuDialog = LoadingDialog(this, 1)
        }
        moreMenuDialog!!.show(supportFragmentManager)
    }

    /**
     * Reloads on each resume, so the list is rebuilt when the user returns from a detail screen.
     */
    override fun onResume() {
        super.onResume()
        search()
    }

    /**
     * Reruns search with the stored keyword, ends the refresh animation at once without waiting
     * for the load, and hides both selection bars.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        search()
        findViewCached<SmartRefreshLayout>(R.id.sry_content)!!.finishRefresh()
        findViewCached<LinearLayout>(R.id.ly_buttom_action)!!.visibility = View.GONE
        findViewCached<LinearLayout>(R.id.ly_top_file)!!.visibility = View.GONE
    }

    override fun setupView(savedInstanceState: Bundle?) {
        // Sets two preference flags to true each time the screen is set up; nothing else here
        // reads them.
        PrefsUtil.put("isFirst", true)
        PrefsUtil.put("isFirst2", true)
        // When the extra is absent the keyword stays null, search() returns at once, and the list
        // stays empty.
        intent?.let {
            keyword = it.getStringExtra("keyword")
        }

        findViewCached<SmartRefreshLayout>(R.id.sry_content)!!.setEnableRefresh(true)
        findViewCached<SmartRefreshLayout>(R.id.sry_content)!!.setOnRefreshListener(this)

        TopBarHelper.setup(this, findViewCached<LinearLayout>(R.id.ly_search)!!)

        findViewCached<ImageView>(R.id.iv_back)!!.setOnClickListener { onBackClick(this, it) }
        findViewCached<TextView>(R.id.tv_cancle)!!.setOnClickListener { onCancelSearchClick(this, it) }
        findViewCached<TextView>(R.id.tv_cancel)!!.setOnClickListener { cancelSelection(this, it) }
        findViewCached<TextView>(R.id.tv_all_selector)!!.setOnClickListener { onSelectAllClick(this, it) }

        // On the keyboard's search action, trimmed non-empty text is searched and empty text shows
        // a toast. Both cases return true to consume the action, and any other action returns
        // false so default handling continues.
        findViewCached<EditText>(R.id.et_search_content)!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
                return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val value = view.text.toString().trim().toString()
                    if (value.isNotEmpty()) {
                        search(view.text.toString().trim().toString())
                    } else {
                        ToastUtils.show("搜索内容不能为空")
                    }
                    true
                } else false
            } } )

        findViewCached<TextView>(R.id.tv_share)!!.setOnClickListener { onShareClick(this, it) }
        findViewCached<TextView>(R.id.tv_delete)!!.setOnClickListener { onDeleteClick(this, it) }
        findViewCached<TextView>(R.id.tv_rename)!!.setOnClickListener { onRenameClick(this, it) }

        findViewCached<RecyclerView>(R.id.rv_document)!!.adapter = adapter

        // The adapter shows this inflated layout whenever its data list is empty, for example when
        // nothing matches.
        val emptyView = LayoutInflater.from(this).inflate(R.layout.duod_layout_empty, null)
        adapter.setEmptyView(emptyView)

        // A tap on the selector toggles that row through the adapter. The handler then counts
        // selected non-group entries in searchResults, the list the adapter was given. Two or more
        // selected hides rename, which works on one item, and zero hides both bars. For example,
        // selecting a second item gives kk = 2, so rename is hidden while the bars stay visible.
        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_selector) {
                adapter.setSelected(position)
                var kk = 0
                for (d in searchResults.indices) {
                    if (searchResults[d].isSelected && !searchResults[d].isGroup) {
                        kk = kk + 1
                    }
                }

                if (kk >= 2) {
                    findViewCached<TextView>(R.id.tv_rename)!!.visibility = View.GONE
                } else {
                    findViewCached<TextView>(R.id.tv_rename)!!.visibility = View.VISIBLE
                }

                if(kk == 0) {
                    findViewCached<LinearLayout>(R.id.ly_buttom_action)!!.visibility = View.GONE
                    findViewCached<LinearLayout>(R.id.ly_top_file)!!.visibility = View.GONE
                } else {
                    findViewCached<LinearLayout>(R.id.ly_buttom_action)!!.visibility = View.VISIBLE
                    findViewCached<LinearLayout>(R.id.ly_top_file)!!.visibility = View.VISIBLE
                }
            }
        }

        // A row tap opens the item through onItemClick, which also leaves select mode.
        adapter.setOnItemClickListener { adapter1, view1, position -> onItemClick(this, adapter1, view1, position) }

    }

    /**
     * The default argument is read when search() is called, so calls without an argument use
     * whatever keyword holds at that time. A null or empty keyword loads nothing.
     */
    private fun search(keyword: String? = this.keyword) {
        if (keyword.isNullOrEmpty()) return
        // A fresh LiveData for each search, so only this call's observer sees the result.
        getViewModel().photoList = MutableLiveData()
        // loadPhotos runs before observe is registered. LiveData hands its latest value to an
        // observer that becomes active, so a value posted in between is still delivered.
        getViewModel().loadPhotos()
        // Results arrive through photoList, and each delivery is filtered against the keyword
        // captured in this call.
        getViewModel().photoList.observe(this) { datas ->
            onDataLoaded(this, keyword, datas?.toMutableList())
        }
    }

    /**
     * Maps a document type code to the label passed as Photo.type. Codes 1 to 10 each have their
     * own label, and any other value, including 0, falls back to the default label.
     */
    private fun getType(type: Int): String = when (type) {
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

    /**
     * i is an index into searchResults. The second argument is sent to updateFile as the
     * completion tag and is checked again in onConfirmResult. The dialog's first content is the
     * path of whichever item opened it first. setDialogText after show refreshes the title and
     * content for the current item.
     */
    fun  showRenameDialog(i : Int , renmae_category_fifle: String) {
        if (renameDialog == null) {
            renameDialog = InputDialog(this, "重命名", content = searchResults[i].path)
        }

        renameDialog!!.setInputListener(object : InputDialog.InputListener {
            override fun onInput(content: String) {
                // Only this tag leaves select mode and hides the bars, and onRenameClick, the only
                // caller shown, passes it.
                if (renmae_category_fifle == "renmae_search_fifle") {
                    findViewCached<LinearLayout>(R.id.ly_top_file)!!.visibility = View.GONE
                    findViewCached<LinearLayout>(R.id.ly_buttom_action)!!.visibility = View.GONE
                    adapter.setSelectMode(false)
                }
                var item: DocumentItem? = null
                // A top-level item is renamed in place, stamped with the current time, and
                // persisted itself.
                if (searchResults[i].level == 0) {
                    searchResults[i].name = content
                    searchResults[i].timestamp = System.currentTimeMillis()
                    item = searchResults[i]
                } else if (searchResults[i].level == 1) {
                    // the item sits in the children JSON of a top-level group
                    val gson = Gson()
                    val type = object : TypeToken<List<DocumentItem>>() {}.type
                    // A level-1 item exists only in a top-level group's JSON. Each group's
                    // children are decoded and searched by id. On a match the decoded copy is
                    // renamed, the list is re-encoded back into the group, and the group becomes
                    // the item to persist. break leaves only the child loop, so later groups are
                    // still scanned.
                    for (f in allItems.indices) {
                        if (allItems[f].isGroup) {
                            val childJson = allItems[f].childrenJson
                            if (!childJson.isNullOrEmpty()) {
                                val childs: MutableList<DocumentItem> = gson.fromJson(childJson, type)
                                if (childs.size > 0) {
                                    for (d in childs.indices.reversed()) {
                                        if (childs[d].id == searchResults[i].id) {
                                            childs[d].name = content
                                            childs[d].timestamp = System.currentTimeMillis()
                                            allItems[f].childrenJson = gson.toJson(childs)
                                            item = allItems[f]
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (searchResults[i].level == 2) {
                    // the item sits two group levels deep
                    val gson = Gson()
                    val type3 = object : TypeToken<List<DocumentItem>>() {}.type
                    // A level-2 item sits inside a child group of a top-level group. Both JSON
                    // layers must be rewritten, because the parent's JSON embeds the child group's
                    // JSON string. For example, renaming grandchild X inside child group H inside
                    // top group G re-encodes H's list, then G's list containing the updated H, and
                    // persists G.
                    for (f in allItems.indices) {
                        if (allItems[f].isGroup) {
                            var childJson = allItems[f].childrenJson
                            if (!childJson.isNullOrEmpty()) {
                                val childss: MutableList<DocumentItem> = gson.fromJson(childJson, type3)
                                for (h in childss.indices) {
                                    if (childss[h].isGroup) {
                                        childJson = childss[h].childrenJson
                                        if (!childJson.isNullOrEmpty()) {
                                            val childds: MutableList<DocumentItem> = gson.fromJson(childJson, type3)
                                            for (d in childds.indices.reversed()) {
                                                if (childds[d].id == searchResults[i].id) {
                                                    childds[d].name = content
                                                    childds[d].timestamp =
                                                        System.currentTimeMillis()
                                                    childss[h].childrenJson =
                                                        gson.toJson(childds)
                                                    allItems[f].childrenJson =
                                                        gson.toJson(childss)
                                                    item = allItems[f]
                                                    break
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Nothing is persisted when no item with a matching id was found. The keyEvent
                // observer gets every tag the view model posts, and onConfirmResult acts only on
                // the rename tag.
                item?.let { item ->
                    getViewModel().updateFile(item, renmae_category_fifle)
                    getViewModel().keyEvent.observe(this@FileSearchActivity) { value ->
                        onConfirmResult(this@FileSearchActivity, i, value)
                    }
                }
            }
        })
        // show comes first and setDialogText second, so a reused dialog shows the current item's
        // path rather than the path it was created with.
        renameDialog!!.show()
        renameDialog!!.setDialogText("重命名", content = searchResults[i].path)
    }

    companion object {

        /**
         * Clears selection: both bars hidden and the adapter leaves select mode.
         */
        fun cancelSelection(activity: FileSearchActivity, view: View){
            activity.findViewCached<LinearLayout>(R.id.ly_top_file)!!.visibility = View.GONE
            activity.findViewCached<LinearLayout>(R.id.ly_buttom_action)!!.visibility = View.GONE
            activity.adapter.setSelectMode(false)

        }

        /**
         * Opens the rename dialog for each selected result that has non-empty imagesJson. The
         * dialog and its listener are shared, so when several qualify, the last call decides which
         * index a confirm renames.
         */
        fun onRenameClick(activity: FileSearchActivity, view: View){
            if (activity.searchResults.size > 0) {
                for (t in activity.searchResults.indices) {
                    if (activity.searchResults[t].isSelected) {
                        val data = activity.searchResults[t].imagesJson
                        if (!data.isNullOrEmpty()) {
                            activity.showRenameDialog(t, "renmae_search_fifle")
                        }
                    }
                }
            }
        }

        fun onBackClick(activity: FileSearchActivity, view: View) {
            activity.finish()
        }

        /**
         * Ignores a null delivery, leaving both lists as they were. Otherwise it walks three
         * levels in list order. A non-group item whose path contains the keyword is added.
         * Anything else has its childrenJson decoded, and the same rule is applied to the
         * children. Grandchildren are added on a path match whether or not they are groups. For
         * example, keyword "inv" with top group G holding "invoice1" and group H, where H holds
         * "invoice2", yields [invoice1, invoice2].
         */
        fun onDataLoaded(activity: FileSearchActivity, keyword : String, datas: MutableList<DocumentItem>?) {
                datas?.let {
                    activity.allItems = it
                    activity.searchResults = mutableListOf()
                    if (datas.size > 0) {
                        val gson = Gson()
                        val type: Type = object : TypeToken<List<DocumentItem?>>() {}.type
                        for (i in datas.indices) {
                            if (!datas[i].isGroup && matches(datas[i].path, keyword)) {
                                activity.searchResults.add(datas[i])
                            } else {
                                val childJson = datas[i].childrenJson
                                if (!childJson.isNullOrEmpty()) {
                                    val childs: MutableList<DocumentItem> = gson.fromJson(childJson, type)
                                    for (j in childs.indices) {
                                        if (!childs[j].isGroup && matches(childs[j].path, keyword)) {
                                            activity.searchResults.add(childs[j])
                                        } else {
                                            val childsJson = childs[j].childrenJson
                                            if (!childsJson.isNullOrEmpty()) {
                                                val childss: MutableList<DocumentItem> = gson.fromJson(childsJson, type)
                                                for (k in childss.indices) {
                                                    if (matches(childss[k].path, keyword)) {
                                                        activity.searchResults.add(childss[k])
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The refresh animation is finished only when the loaded list is
                        // non-empty.
                        activity.findViewCached<SmartRefreshLayout>(R.id.sry_content)!!.finishRefresh()
                    }
                    // The adapter gets the searchResults list itself, so positions and indices
                    // stay aligned until the next load replaces the list.
                    activity.adapter.setNewData(activity.searchResults)
                }
        }

        /**
         * A case-sensitive substring test. The path must be non-null, because !! throws on null.
         */
        private fun matches(path: String?, keyword: String): Boolean = path!!.contains(keyword)

        /**
         * The confirm dialog is created once and gets a fresh listener each time, so a confirm
         * always works on the current searchResults. Only selected results with non-empty
         * imagesJson are deleted. Top-level items are deleted directly. Nested items are removed
         * from their parent group's JSON, and that group is persisted with the update tag.
         */
        fun onDeleteClick(activity: FileSearchActivity, view: View) {
                if (activity.deleteDialog == null) {
                    activity.deleteDialog = ConfirmDialog(activity, "温馨提示", "确定删除该文件吗？", true)
                }

                activity.deleteDialog!!.setListener(object : ConfirmDialog.Listener {
                    override fun onConfirm() {
                        val datas = activity.searchResults
                        if (datas.isNotEmpty()) {
                            // The loading dialog appears before any deletion starts.
                            // onDeleteResult closes it when the first result tag arrives.
                            activity.showMoreMenuFor()
                            var deleting = false
                            // The loop runs backwards so removeAt(i) shifts only indices already
                            // visited. For example, with items 1 and 3 selected out of 5, removing
                            // 3 first leaves index 1 still pointing at its item.
                            for (i in datas.indices.reversed()) {
                                if (datas[i].isSelected) {
                                    val category = datas[i].imagesJson
                                    if (!category.isNullOrEmpty()) {
                                        if (i == datas.size - 1) {
                                            activity.showMoreMenuFor()
                                        }
                                        if (datas[i].level == 0) {
                                            activity.getViewModel().deleteFile(datas[i], "search_deleta_fifle")
                                            datas.removeAt(i)
                                        } else if (datas[i].level == 1) {
                                            // llo records whether the item was found in some
                                            // group. Only then is the item dropped from the
                                            // results, so an item missing from every group stays
                                            // in the list.
                                            var llo = false
                                            val gson = Gson()
                                            val type = object : TypeToken<List<DocumentItem>>() {}.type
                                            for (f in activity.allItems.indices) {
                                                if (activity.allItems[f].isGroup) {
                                                    val cts = activity.allItems[f].childrenJson
                                                    if (!cts.isNullOrEmpty()) {
                                                        val childDatas: MutableList<DocumentItem> = gson.fromJson(cts, type)
                                                        if (childDatas.size > 0) {
                                                            for (d in childDatas.indices.reversed()) {
                                                                // Verbose log of the child count, child index,
                                                                // result count and result index on each comparison.
                                                                Log.v("测试", "childDatas : " + childDatas.size + "  d :" + d + "-----datas:" + datas.size + "  i" + i)
                                                                if (childDatas[d].id == datas[i].id) {
                                                                    childDatas.removeAt(d)
                                                                    activity.allItems[f].childrenJson = gson.toJson(childDatas)
                                                                    activity.getViewModel().updateFile(activity.allItems[f], "search_udapte_fifle")
                                                                    llo = true
                                                                    break
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (llo) {
                                                datas.removeAt(i)
                                            }

                                        } else if (datas[i].level == 2) {

                                            // As at level 1, the result is removed only when the
                                            // grandchild was found. Here the parent group's list
                                            // and the top-level group's list are both re-encoded
                                            // before the top-level group is persisted.
                                            var llo = false

                                            val gsont = Gson()
                                            val typw = object : TypeToken<List<DocumentItem>>() {}.type
                                            for (d in activity.allItems.indices) {
                                                if (activity.allItems[d].isGroup) {
                                                    val cts = activity.allItems[d].childrenJson
                                                    if (!cts.isNullOrEmpty()) {
                                                        val childDatas: MutableList<DocumentItem> = gsont.fromJson(cts, typw)
                                                        if (childDatas.size > 0) {
                                                            for (k in childDatas.indices) {
                                                                if (childDatas[k].isGroup) {
                                                                    val ccts = childDatas[k].childrenJson
                                                                    if (!ccts.isNullOrEmpty()) {
                                                                        val childDatass: MutableList<DocumentItem> = gsont.fromJson(ccts, typw)
                                                                        for (ss in childDatass.indices.reversed()) {
                                                                            if (childDatass[ss].id == datas[i].id) {
                                                                                childDatass.removeAt(ss)
                                                                                childDatas[k].childrenJson = gsont.toJson(childDatass)
                                                                                activity.allItems[d].childrenJson = gsont.toJson(childDatas)
                                                                                activity.getViewModel().updateFile(activity.allItems[d], "search_udapte_fifle")
                                                                                llo = true
                                                                                break
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            if (llo) {
                                                datas.removeAt(i)
                                            }

                                        }

                                        // An observer is registered once for each item that was
                                        // processed, and onDeleteResult reacts to every tag it
                                        // receives.
                                        activity.getViewModel().keyEvent.observe(activity) { value
                                            -> onDeleteResult(activity, value)
                                        }
                                        // Marks that at least one selected item with images was
                                        // processed, so a result should come to close the loading
                                        // dialog.
                                        deleting = true
                                    }
                                }
                            }
                            // With nothing chosen that has pages, no result comes to close it.
                            if (!deleting) activity.moreMenuDialog?.dismiss()
                        }
                    }
                })

                // The message and title are set after show so a reused dialog always shows the
                // same text.
                activity.deleteDialog!!.show()
                activity.deleteDialog!!.setMessage("确定删除该文件吗？")
                activity.deleteDialog!!.setTitle("温馨提示")
        }

        /**
         * A null value is ignored. The delete and update tags set the "isrefresh" preference and
         * redraw the list, which by then no longer holds the removed entries. Any non-null tag
         * hides both bars and dismisses the loading dialog.
         */
        private fun onDeleteResult(activity: FileSearchActivity, value: String?) {
            if (value != null) {
                if (value == "search_deleta_fifle" || value == "search_udapte_fifle") {
                    PrefsUtil.put("isrefresh", true)
                    activity.adapter.notifyDataSetChanged()
                }
                activity.findViewCached<LinearLayout>(R.id.ly_top_file)!!.visibility = View.GONE
                activity.findViewCached<LinearLayout>(R.id.ly_buttom_action)!!.visibility = View.GONE
                activity.moreMenuDialog?.dismiss()
            }
        }

        /**
         * On the rename tag it sets "isrefresh", reruns search with the stored keyword to rebuild
         * searchResults from fresh data, and redraws row i.
         */
        private fun onConfirmResult(activity: FileSearchActivity, i : Int, value: String?) {
                if (value != null) {
                    if ( value == "renmae_search_fifle") {
                        PrefsUtil.put("isrefresh", true)
                        activity.search()
                        activity.adapter.notifyItemChanged(i)
                    } else if (value =="renmae_search_fifle") {
                        PrefsUtil.put("isrefresh", true)
                        activity.search()
                        activity.adapter.notifyItemChanged(i)
                    }
                }
        }

        /**
         * Types 3 and 6 open PhotoResultActivity with level 0. Every other type opens
         * PhotoDetailActivity with an extra "id". An item with empty imagesJson opens nothing, but
         * in every case the tap ends select mode and hides the bars.
         */
        fun onItemClick(activity: FileSearchActivity, adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            if (activity.searchResults[position].type != 3 && activity.searchResults[position].type != 6) {
                if (!activity.searchResults[position].imagesJson.isNullOrEmpty()) {
                    val photoList = ArrayList<String>()
                    val type: Type = object : TypeToken<List<String?>?>() {
                    }.type
                    val images = Gson().fromJson<List<String>>(
                        activity.searchResults[position].imagesJson,
                        type
                    )
                    // The decoded image paths are copied into an ArrayList that becomes
                    // Photo.paths.
                    for (image in images) {
                        photoList.add(image)
                    }
                    var photos = Photo(
                        paths = photoList,
                        type = activity.getType(activity.searchResults[position].type),
                        folderPath = activity.searchResults[position].path,
                        title = activity.searchResults[position].name,
                        level = activity.searchResults[position].level,
                        id = activity.searchResults[position].id!!
                    )
                    // Level 0 uses the item's own id. Deeper levels look up the top-level
                    // group that contains the item and use that group's id. Any other level
                    // gives 0.
                    var id: Int
                    // For example, a level-2 item inside group H inside top group G with id 7
                    // sends id 7.
                    if (activity.searchResults[position].level == 0) {
                        id = activity.searchResults[position].id
                    } else if (activity.searchResults[position].level == 1) {
                        id = findParentId(activity, position, false)
                    } else if (activity.searchResults[position].level == 2) {
                        id = findParentId(activity, position, true)
                    } else {
                        id = 0
                    }
                    activity.startActivity(
                        Intent(activity, PhotoDetailActivity::class.java)
                            .putExtra("id", id)
                            .putExtra("photos", photos)
                    )
                }
            } else {
                if (!activity.searchResults[position].imagesJson.isNullOrEmpty()) {
                    val photoList = java.util.ArrayList<String>()
                    val type: Type = object : TypeToken<List<String?>?>() {
                    }.type
                    val images = Gson().fromJson<List<String>>(
                        activity.searchResults[position].imagesJson,
                        type
                    )
                    for (image in images) {
                        photoList.add(image)
                    }
                    var photos = Photo(
                        paths = photoList,
                        type = activity.getType(activity.searchResults[position].type),
                        folderPath = activity.searchResults[position].path,
                        title = activity.searchResults[position].name,
                        level = 0,
                        id = activity.searchResults[position].id!!
                    )
                    activity.startActivity(
                        Intent(activity, PhotoResultActivity::class.java)
                            .putExtra("photos", photos)
                    )
                }
            }
            // A tap always leaves select mode, even when no screen was opened.
            activity.adapter.setSelectMode(false)
            activity.findViewCached<LinearLayout>(R.id.ly_buttom_action)!!.visibility = View.GONE
            activity.findViewCached<LinearLayout>(R.id.ly_top_file)!!.visibility = View.GONE

        }

        // id of the top-level group holding the item at [position]; [nested] means the item is one group level deeper
        private fun findParentId(activity: FileSearchActivity, position: Int, nested: Boolean): Int {
            // Stays 0 when no group contains the id. Each break leaves only the innermost loop, so
            // scanning goes on, and if several top-level groups contain the id, the last one wins.
            var id = 0
            for (t in activity.allItems.indices) {
                val item = activity.allItems[t]
                // Each top-level group's childrenJson is decoded with a new Gson instance.
                if (item.isGroup) {
                    val gson = Gson()
                    val type: Type = object : TypeToken<List<DocumentItem?>>() {}.type
                    val allChildJson = item.childrenJson
                    if (!allChildJson.isNullOrEmpty()) {
                        val childs: List<DocumentItem> = gson.fromJson(allChildJson, type)
                        // Without nested, the id is matched against the group's direct children.
                        // With nested, it is matched against the children of each child group
                        // instead.
                        if (!nested) {
                            for (c in childs.indices.reversed()) {
                                if (matchId(childs[c], activity.searchResults[position])) {
                                    id = item.id; break
                                }
                            }
                        } else {
                            for (c in childs.indices) {
                                if (childs[c].isGroup) {
                                    val childJson = childs[c].childrenJson
                                    if (!childJson.isNullOrEmpty()) {
                                        val grandChilds: List<DocumentItem> = gson.fromJson(childJson, type)
                                        for (g in grandChilds.indices.reversed()) {
                                            if (matchId(grandChilds[g], activity.searchResults[position])) {
                                                id = item.id; break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return id
        }
        /**
         * Items are compared by id alone; names and paths play no part.
         */
        private fun matchId(a: DocumentItem, b: DocumentItem) = a.id == b.id

        /**
         * Enables select mode, then counts selected non-group results. Rename is hidden when more
         * than one is selected and otherwise left as it was. This handler never shows the bars.
         */
        fun onSelectAllClick(activity: FileSearchActivity, view :View) {
                activity.adapter.setSelectMode(true)
                var kk = 0
                for (d in activity.searchResults) {
                    if (d.isSelected && !d.isGroup) {
                        kk = kk + 1
                    }
                }
                if (kk > 1) {
                    activity.findViewCached<TextView>(R.id.tv_rename)!!.visibility = View.GONE
                }
        }
        /**
         * Collects the image files of every selected result into a single share. Results with no
         * imagesJson contribute nothing. ActivityNavigator.shareFiles is called even when the list is empty.
         */
        fun onShareClick(activity: FileSearchActivity, view: View) {
                val files: MutableList<File> = java.util.ArrayList()
                if (activity.searchResults.size > 0) for (i in activity.searchResults.indices) {
                    if (activity.searchResults[i].isSelected) {
                        val data = activity.searchResults[i].imagesJson
                        if (!data.isNullOrEmpty()) {
                            val type: Type = object : TypeToken<List<String?>?>() {}.type
                            val images =
                                Gson().fromJson<List<String>>(activity.searchResults[i].imagesJson, type)
                            // Each path is wrapped as a File without checking that it exists.
                            for (image in images) files.add(File(image))
                        }
                    }
                }
                ActivityNavigator.shareFiles(activity, files)
                // After sharing, selection is cleared and both bars are hidden.
                activity.adapter.setSelectMode(false)
                activity.findViewCached<LinearLayout>(R.id.ly_buttom_action)!!.visibility = View.GONE
                activity.findViewCached<LinearLayout>(R.id.ly_top_file)!!.visibility = View.GONE
        }

        /**
         * Leaves the search screen.
         */
        fun onCancelSearchClick(activity: FileSearchActivity, view: View) {
            activity.finish()
        }
    }
    /**
     * The first successful lookup for an id is cached and returned on every later call, and the
     * cache is never cleared, so a view must not be replaced after its first lookup. The cast to V
     * is unchecked, so asking for an id with the wrong type fails only where the view is used.
     */
    fun<V : View> findViewCached(id: Int): V? {
        val cached = viewCache[id]
        if (cached != null) return cached as V
        val view = findViewById<V>(id)
        if (view != null) viewCache[id] = view as View
        return view
    }


}
