package com.obmeren.app.documents

/** Renames the one checked document of the current level. */
class RenameClickAction(val f: DocumentListFragment) : () -> Unit {
    override fun invoke() {
        // Takes the first checked non-folder; with none checked, nothing happens.
        val index = f.items.indexOfFirst { it.isSelected && !it.isFolder }
        if (index >= 0) f.showRenameDialog(index, "renmae_fifle")
    }
}
