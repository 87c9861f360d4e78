/*
 * Inserts a document through the identity view model's repository, then signals observers in one
 * of two ways chosen by keyEvent.
 */
package com.app.viewmodel

import appkit.db.core.DocumentItem

class InsertFileCoroutine(val keyEvent: String,val identityViewModel: IdentityViewModel,val photoDaoBean: DocumentItem) {

    suspend fun invokeSuspend(){
        // Three events publish the insert's return value to fileSize; any other event only echoes
        // keyEvent once the insert finishes.
        if (keyEvent == "save_id_insert"||
            keyEvent == "complate_insert_flod"||
            keyEvent == "save_tensile_insert"
        ){
            //发出插入结果
            identityViewModel.fileSize.value = identityViewModel.appRepository.insertFile(photoDaoBean)
        }else{
            identityViewModel.appRepository.insertFile(photoDaoBean)
            identityViewModel.keyEvent.value = keyEvent
        }
    }
}
