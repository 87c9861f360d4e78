/*
 * Shows a paged list of pets in a RecyclerView with pull-to-refresh and load-more, filtered by one
 * of two pet types picked in a radio group. Every load goes through queryPetList, which first
 * needs an "appkey" in PrefsUtil; when it is missing, requestAccountKeys fetches keys and its
 * jishuInfro callback restarts the query. The page and petType fields are shared state set by the
 * radio listener, refresh and load-more before each query. Responses replace or extend petList,
 * which is deduplicated by name before it reaches the adapter. Views are looked up through a cache
 * that onDestroyView clears.
 */
package com.eldezo.wgxtwgxh.pet

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import app.navigation.core.ActivityNavigator.runWithActivity
import com.app.ui.base.BaseFragment
import com.app.bean.PetData
import com.app.bean.PetListResponse
import endpoint.ApiClient
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tools.util.NetworkUtil
import app.common.util.PrefsUtil
import app.common.util.TopBarHelper
import app.common.util.ToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PetListFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {
    private var adapter: PetAdapter?=null
    private var pageSize=10
    /**
     * One-based page number sent with each query; it is reset to 1 on a type switch or refresh and
     * advanced by load-more and by the follow-up request after a reload.
     */
    private var page=1
    // 宠物类型：0 对应 rb_gg，1 对应 rb_mm
    private var petType=1
    /**
     * Each query overwrites this handle, so onDestroyView cancels only the most recently launched
     * coroutine.
     */
    private var job: Job? = null
    /**
     * Replaced by a new list object on every successful response rather than only mutated in
     * place.
     */
    private var petList: MutableList<PetData> = java.util.ArrayList<PetData>()
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun getLayoutId(): Int {
        // 页面布局资源 id
        return 2131427437
    }


    /**
     * The cached views belong to the destroyed hierarchy, so the cache is dropped here so that
     * findViewCached looks them up again in the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        job?.cancel()
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        if (PrefsUtil.getBoolean("ispet_na")){
            PrefsUtil.put("ispet_na",false)
        }
    }


    override fun initView() {
        PrefsUtil.put("ispet_na",true)
        TopBarHelper.setup(requireActivity(),findViewCached(com.zs.scan.turing.R.id.ly_top_title) as LinearLayout)
        // Load-more starts disabled and is switched on only in queryPetList, after a response
        // shows that more items remain.
        adapter=PetAdapter()
        (findViewCached(com.zs.scan.turing.R.id.rv_pet_list) as RecyclerView?)?.adapter=adapter
        (findViewCached(com.zs.scan.turing.R.id.refreshLayout) as SmartRefreshLayout).setEnableRefresh(true)
        (findViewCached(com.zs.scan.turing.R.id.refreshLayout) as SmartRefreshLayout).setEnableLoadMore(false)
        (findViewCached(com.zs.scan.turing.R.id.refreshLayout) as SmartRefreshLayout).setOnRefreshListener(this)
        (findViewCached(com.zs.scan.turing.R.id.refreshLayout) as SmartRefreshLayout).setOnLoadMoreListener(this)
        (findViewCached(com.zs.scan.turing.R.id.rg_pet_type) as RadioGroup).setOnCheckedChangeListener { group, checkedId ->
            if (checkedId==com.zs.scan.turing.R.id.rb_gg){
                runWithActivity(requireActivity()) {
                    (findViewCached(com.zs.scan.turing.R.id.rb_mm) as RadioButton).setTypeface(null,Typeface.NORMAL)
                    (findViewCached(com.zs.scan.turing.R.id.rb_gg) as RadioButton).setTypeface(null,Typeface.BOLD)

                    // The page reset must come before the query, or the new type would be fetched
                    // from the previous type's current page.
                    page=1
                    petType=0
                    queryPetList(true)
                }
            }else if (checkedId==com.zs.scan.turing.R.id.rb_mm) {
                runWithActivity(requireActivity()) {
                    (findViewCached(com.zs.scan.turing.R.id.rb_mm) as RadioButton).setTypeface(null,Typeface.BOLD)
                    (findViewCached(com.zs.scan.turing.R.id.rb_gg) as RadioButton).setTypeface(null,Typeface.NORMAL)

                    page=1
                    petType=1
                    queryPetList(true)
                }
            }
        }
        // Opens PetDetailActivity with the tapped pet's name; the bounds check skips positions
        // beyond the adapter's current data.
        adapter!!.setOnItemClickListener { adapter,view,position ->
            if (position<this.adapter!!.data.size){
                runWithActivity(requireActivity()) {
                    startActivity(Intent(requireActivity(),PetDetailActivity::class.java)
                        .putExtra("petName",this.adapter!!.data[position].name))
                }
            }
        }

    }


    /**
     * Each returned key set is stored under its own PrefsUtil key, and only jishuInfro restarts
     * the list query, because "appkey" is the value queryPetList checks first.
     */
    fun requestAccountKeys() {
        KeyInfro.getAcccount(
            "tlsmw",
            false,
            "lxzswl",
            object : AccountCallBack() {

                override fun jishuInfro(appkey: String) {
                    PrefsUtil.put("appkey", appkey)
                    println("返回的数据")
                    queryPetList(true)
                }

                override fun zijieInfro(ak: String, sk: String) {
                    PrefsUtil.put("ak", ak)
                    PrefsUtil.put("sk", sk)
                }

                override fun callshowInfro(A: String) {
                    PrefsUtil.put("callshow_ak", A)
                }

                override fun baiduInfro(ak: String, sk: String) {
                    PrefsUtil.put("baidu_ak", ak)
                    PrefsUtil.put("baidu_sk", sk)
                }
            })
    }
    override fun onRetry() {
        queryPetList(true)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        runWithActivity(requireActivity()) {
            page=1
            queryPetList(true)
            // queryPetList only launches a coroutine and returns, so the refresh indicator stops
            // before the response arrives.
            refreshLayout.finishRefresh()
        }
    }

    /**
     * With aginLoad true, a successful response here also triggers one more request for the page
     * after this one.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        runWithActivity(requireActivity()) {
            page++
            queryPetList(true)
            refreshLayout.finishLoadMore()
        }
    }

    /**
     * aginLoad true marks a reload: a response for page 1 replaces the list, and after any
     * successful response the page is advanced and one follow-up query with false runs, so a
     * reload brings in pages 1 and 2.
     */
    fun queryPetList(aginLoad:Boolean){
        if (!NetworkUtil.isConnected()) {
            ToastUtils.show("当前网络错误，请检查网络")
        }
        // With no appkey no request is sent; requestAccountKeys stores one and calls
        // queryPetList(true) again with the page and petType current at that moment.
        if (PrefsUtil.getString("appkey").isNullOrEmpty()){
            requestAccountKeys()
            return
        }
         job = CoroutineScope(Dispatchers.Main).launch {
            try {
                var bean = ApiClient(2).getService()
                    .listPetsByClass(PrefsUtil.getString("appkey"),petType, page,pageSize) as PetListResponse
                // The list changes only for status 0 with a non-null result; other responses and
                // any exception leave the list and page untouched.
                if (bean.status==0&& bean.result!=null) {
                    if (bean.result!!.page==1&&aginLoad){
                        petList.clear()
                        petList = bean.result!!.list as MutableList<PetData>
                        adapter!!.setNewInstance(petList)
                    }else{
                        // Appending then deduplicating, for example existing [A,B] plus incoming
                        // [B,C] gives [A,B,B,C] and then [A,B,C]; the first occurrence wins and a
                        // null name is kept once.
                        petList.addAll(bean.result!!.list as MutableList<PetData>)

                        // 按名称去重，保留首次出现的顺序
                        val uniquePets = HashSet<String?>()
                        val finalList = ArrayList<PetData>()

                        for (pet in petList) {
                            if (uniquePets.add(pet.name)) {
                                finalList.add(pet)
                            }
                        }
                        petList = finalList
                        adapter!!.setNewInstance(petList)
                    }
                    // With total 25, page 2 gives 20, which does not exceed 25, so load-more stays
                    // on; page 3 gives 30, which exceeds it, so load-more is turned off.
                    if (page*10>bean.result!!.total){
                        (findViewCached(com.zs.scan.turing.R.id.refreshLayout) as SmartRefreshLayout).setEnableLoadMore(false)
                    }else{
                        (findViewCached(com.zs.scan.turing.R.id.refreshLayout) as SmartRefreshLayout).setEnableLoadMore(true)
                    }
                    // The follow-up runs with false, so it appends without recursing again.
                    if (aginLoad){
                        page++
                        queryPetList(false)
                    }
                }
            } catch (e: Exception) {
            }
        }

    }

    /**
     * Null results are not cached, so a call made before the view exists, or for an id that is
     * absent, tries the lookup again next time.
     */
    fun findViewCached(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    override fun clearViewCache() {
        viewCache.clear()
    }
}
