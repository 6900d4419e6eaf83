/*
 * Shows the games connected to the account, fetched from connectedGames at most once per fragment:
 * the fetch is mapped to game rows plus their diff, and the AsyncLoader delivers either to
 * applyRows or, on failure, to showError, which applies error rows. rows outlives the view, so
 * onViewCreated fetches only while nothing is loaded, and the error row's retry is the way to
 * fetch again.
 */
package com.sellerex.id.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.localization.setLocalizedImage
import com.sellerex.id.util.AsyncLoader
import com.sellerex.id.util.DiffItem
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.map

/**
 * Games tab of the profile: the games connected to the account (icon, nickname, level), an error
 * row with retry on failure, a spinner while loading.
 */
class GamesFragment : BaseFragment() {

    /**
     * Null while loading. Kept across view recreation, so the games load once per fragment.
     */
    private var rows: List<DiffItem>? = null

    private val gamesLoader = AsyncLoader<RowDiffUtilResult>({ applyRows(it) }, { showError(NormalizedError.fromException(it)) })

    override val recyclerView: RecyclerView?
        get() = view?.findViewById(R.id.gamesList)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_games, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(R.id.gamesList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = GamesAdapter(this@GamesFragment, rows ?: emptyList())
        }
        updateVisibility()
        if (rows == null) {
            loadGames()
        }
    }

    private fun loadGames() {
        // Captured when the fetch starts; retry calls this only after resetting the rows, so the
        // diff begins from what the adapter shows.
        val oldRows = rows
        gamesLoader.load(SupercellId.sharedServices.connectedGames.fetch().map { games: Array<IdConnectedSystem> ->
            val newRows = games.map { GameItem(it) }
            RowDiffUtilResult(oldRows, newRows, DiffUtil.calculateDiff(RowDiffCallback.create(oldRows, newRows)))
        })
    }

    private fun showError(error: NormalizedError) {
        // Unlike a fetch, the error diff is computed on the calling thread and applied at once.
        applyRows(ErrorRowsDiffCalculator(error, rows ?: emptyList()).invoke())
    }

    private fun retry() {
        // Must run before loadGames, which takes the rows it leaves as the starting point of the
        // next diff.
        applyRows(RowsDiffCalculator(rows ?: emptyList()).invoke())
        loadGames()
    }

    private fun applyRows(result: RowDiffUtilResult) {
        rows = result.newRows
        updateVisibility()
        (view?.findViewById<RecyclerView>(R.id.gamesList)?.adapter as? GamesAdapter)?.let {
            it.rows = rows ?: emptyList()
            result.result.dispatchUpdatesTo(it)
        }
    }

    private fun updateVisibility() {
        val loading = rows == null
        view?.findViewById<View>(R.id.gamesList)?.visibility = if (loading) View.INVISIBLE else View.VISIBLE
        view?.findViewById<View>(R.id.progressBar)?.visibility = if (loading) View.VISIBLE else View.INVISIBLE
    }

    private class GamesAdapter(private val fragment: GamesFragment, rows: List<DiffItem>) : RowAdapter(rows) {
        override fun onBindRow(holder: RowViewHolder, position: Int, item: DiffItem) {
            val view = holder.containerView
            when (item) {
                is GameItem -> {
                    // The icon file name is built from the game value, e.g. a game abc uses
                    // AppIcon_abc.png.
                    view.findViewById<ImageView>(R.id.gameIcon).setLocalizedImage("AppIcon_${item.system.game}.png")
                    view.findViewById<TextView>(R.id.gameNickname).text = item.system.nickname ?: ""
                    // Levels are joined with spaces, e.g. 12 and 3 show as 12 3; no levels show an
                    // empty text.
                    view.findViewById<TextView>(R.id.gameLevel).text = item.system.levels?.joinToString(" ") ?: ""
                }
                is ErrorRow -> {
                    // The safe call keeps binding working if the error layout has no retry button.
                    view.findViewById<View>(R.id.errorRetryButton)?.setOnClickListener { fragment.retry() }
                }
            }
        }
    }
}
