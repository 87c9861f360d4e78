package com.app.bean

/** One pet of the pet API; type 0 and 1 are the two tabs of PetListFragment. */
data class PetData(
    val name: String = "",
    val pic: String = "",
    val type: Int = 0,
    val nation: String? = null,
    val life: String? = null,
    val price: String? = null,
    val desc: String? = null
)

/** One page of pets: the page asked for, its size and the total count of the type. */
data class PetPage(
    val total: Int = 0,
    val page: Int = 0,
    val pagesize: Int = 0,
    val list: List<PetData> = ArrayList()
)

/** The pet API answers status 0 on success, otherwise an error status with msg and no result. */
data class PetListResponse(
    val status: Int = 0,
    val msg: String? = null,
    val result: PetPage? = null
)

/**
 * Same status convention as PetListResponse; result is a single pet.
 */
data class PetQueryResponse(
    val status: Int = 0,
    val msg: String? = null,
    val result: PetData? = null
)
