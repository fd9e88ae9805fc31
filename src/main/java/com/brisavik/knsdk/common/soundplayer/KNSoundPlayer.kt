/*
 * KNSoundPlayer is a process-wide singleton that plays lists of MediaPlayer objects, either queued
 * one list after another (sync) or started at once alongside others (async). Sync lists wait in
 * pendingSyncPlayers, and playNextOrFinish and playNextQueued move them one at a time into
 * syncPlayer, run the stored start callback (which may hand back another list), and start its
 * first player. Async lists go straight into asyncPlayers and start at once. Completion and error
 * listeners lead to finishPlayer or handlePlayerError, which post the stored finish callback,
 * release the list and advance the sync queue. The onSyncPlaying and onAsyncPlaying flags are set
 * on the main looper, so the delegate hears "will play" when either side starts from idle and "did
 * finish" once both sides are idle; pause stops everything and makes play calls return early until
 * resume.
 */
package com.brisavik.knsdk.common.soundplayer

import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.analytix.ExceptionHandlingLog
import com.brisavik.knsdk.analytix.FailLog
import com.brisavik.knsdk.common.network.analytixlog.KNExceptionHandlingType
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNGuide_Voice
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceCode
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceDist
import com.brisavik.knsdk.telephony.PhoneStateReceiver

/**
 * Every method that touches the queues or completion maps locks on this object. synchronized is
 * reentrant, so the nested calls between playNextOrFinish, playNextQueued and handlePlayerError do
 * not deadlock.
 */
object KNSoundPlayer {

    /**
     * FIFO of sync lists not yet started; index 0 is the next to play.
     */
    private val pendingSyncPlayers: ArrayList<ArrayList<MediaPlayer>> = ArrayList()
    /**
     * The sync list now playing; null means the sync queue is idle and the next play call may
     * start at once.
     */
    private var syncPlayer: java.util.ArrayList<MediaPlayer>? = null
    private val asyncPlayers: ArrayList<ArrayList<MediaPlayer>> = ArrayList()
    /**
     * Keyed by the list's hashCode, which for ArrayList is computed from its elements, so a list
     * must keep the same contents while its callbacks are stored.
     */
    private val startCompletions: LinkedHashMap<Int, () -> ArrayList<MediaPlayer>?> = LinkedHashMap()
    /**
     * Keyed by the hashCode of the list that will actually play, which can differ from the list
     * that was queued when a start callback returns another one.
     */
    private val finishCompletions: LinkedHashMap<Int, () -> Unit> = LinkedHashMap()
    /**
     * Written only from callbacks posted to the main looper, or under the lock in stopAllSound.
     */
    internal var onSyncPlaying: Boolean = false
    internal var onAsyncPlaying: Boolean = false
    var delegate: KNSoundPlayerDelegate? = null
    var paused: Boolean = false
        private set

    /**
     * Builds the players from raw sound data through KNGuide_Voice, applies the volume and passes
     * the list on to the internal play.
     */
    fun play(aSndData: List<ByteArray>, aVolume: Float, aSync: Boolean, aStartCompletion: (() -> Unit)?, aFinishCompletion: (() -> Unit)?) {

        val guideVoice: KNGuide_Voice = KNGuide_Voice(KNVoiceCode.KNVoiceCode_LinkSound, KNVoiceDist.KNVoiceDist_None, -1, aSndData)
        guideVoice.setVolume(aVolume)

        // With no players to play, both callbacks still run, start before finish, so callers
        // always see the pair.
        if (!guideVoice.player.isEmpty()) {
            // Returning guideVoice.player from the wrapped start callback means the same list
            // plays, so no completion has to be moved.
            play(guideVoice.player, aSync, {
                aStartCompletion?.invoke()
                guideVoice.player
            }, aFinishCompletion)
        } else {
            aStartCompletion?.invoke()
            aFinishCompletion?.invoke()
        }
    }

    /**
     * aSync chooses between queueing behind the current sync list and starting right away. An
     * empty list skips playback but still invokes both callbacks.
     */
    internal fun play(aPlayer: ArrayList<MediaPlayer>, aSync: Boolean, aStartCompletion: (() -> ArrayList<MediaPlayer>?)?, aFinishCompletion: (() -> Unit)?) {

        if (!aPlayer.isEmpty()) {
            if (aSync) {

                synchronized(this) {

                    // While paused the request is dropped without calling either callback.
                    if (paused) return

                    pendingSyncPlayers.add(aPlayer)

                    aStartCompletion?.let {
                        startCompletions[aPlayer.hashCode()] = aStartCompletion
                    }
                    aFinishCompletion?.let {
                        finishCompletions[aPlayer.hashCode()] = aFinishCompletion
                    }

                    // Only an idle queue is started here; otherwise the list waits until the
                    // current one finishes or fails.
                    if (syncPlayer == null) {
                        playNextOrFinish()
                    }
                }
            } else {

                synchronized(this) {

                    if (paused) return

                    var player = aPlayer

                    // Unlike the sync path, the start callback runs now, inside the lock, and a
                    // non-null result replaces the list before anything is registered.
                    aStartCompletion?.let { onStartCompletion ->
                        val retPlayer = onStartCompletion()
                        retPlayer?.let {
                            player = it
                        }
                    }
                    aFinishCompletion?.let {
                        finishCompletions[player.hashCode()] = it
                    }
                    asyncPlayers.add(player)
                    player.forEach {
                        it.setOnCompletionListener {
                            onAsyncPlayerCompleted(it)
                        }
                        it.setOnErrorListener { mp, what, extra ->
                            onAsyncPlayerError(mp, what, extra)
                        }
                    }

                    // Posted, so the delegate is always notified on the main thread after this
                    // lock is released.
                    Handler(Looper.getMainLooper()).post {
                        onAsyncPlayStarted(this)
                    }
                    // Only the first player is started; the list counts as finished when its last
                    // player completes.
                    try {
                        player.first().start()
                    } catch (oomE: OutOfMemoryError) {
                        reportPlayerError(oomE.toString())

                        handlePlayerError(player.first())
                    } catch (e: Exception) {
                        reportPlayerError(e.toString())

                        handlePlayerError(player.first())
                    }
                }
            }
        } else {
            aStartCompletion?.invoke()
            aFinishCompletion?.invoke()
        }
    }

    /**
     * Sync and async completions both go to finishPlayer, which finds the owning list itself.
     */
    private fun onSyncPlayerCompleted(player: MediaPlayer) {
        finishPlayer(player)
    }

    private fun onAsyncPlayerCompleted(player: MediaPlayer) {
        finishPlayer(player)
    }

    /**
     * Reached after a normal async finish; the delegate is told only if no sync list is active.
     */
    private fun onAsyncPlayFinished(soundPlayer: KNSoundPlayer) {
        onAsyncPlaying = false
        if (!onSyncPlaying) {
            delegate?.soundPlayerDidFinishPlaySounds(soundPlayer)
        }
    }

    /**
     * Same rule as onAsyncPlayFinished, but reached when the last async list ended through an
     * error.
     */
    private fun onAsyncQueueFinished(soundPlayer: KNSoundPlayer) {
        onAsyncPlaying = false
        if (onSyncPlaying) return

        delegate?.soundPlayerDidFinishPlaySounds(soundPlayer)
    }

    /**
     * Reports "will play" only on the idle-to-playing change of the async side, and stays silent
     * if sync audio has already announced it.
     */
    private fun onAsyncPlayStarted(soundPlayer: KNSoundPlayer) {
        if (!onAsyncPlaying) {
            onAsyncPlaying = true
            if (onSyncPlaying) return

            delegate?.soundPlayerWillPlaySounds(soundPlayer)
        }
    }

    /**
     * The guard keeps a repeated finish from notifying twice; the delegate hears only once the
     * async side is idle too.
     */
    private fun onSyncPlayFinished(soundPlayer: KNSoundPlayer) {
        if (onSyncPlaying) {
            onSyncPlaying = false
            if (onAsyncPlaying) return

            delegate?.soundPlayerDidFinishPlaySounds(soundPlayer)
        }
    }

    private fun onSyncPlayStarted(soundPlayer: KNSoundPlayer) {
        if (!onSyncPlaying) {
            onSyncPlaying = true
            if (onAsyncPlaying) return

            delegate?.soundPlayerWillPlaySounds(soundPlayer)
        }
    }

    /**
     * Takes the head of the pending queue, runs its start callback, and either starts the list
     * returned or, if none is returned, skips to the next one.
     */
    private fun playNextQueued() {

        synchronized(this) {

            // Another list is already playing; it will call playNextOrFinish when it ends.
            if (syncPlayer != null) return

            if (pendingSyncPlayers.count() > 0) {

                syncPlayer = pendingSyncPlayers.first()
                pendingSyncPlayers.removeAt(0)

                val originalPlayerKey: Int = syncPlayer!!.hashCode()
                // The start callback was stored under the queued list's hashCode in play.
                val startCompletion: (() -> ArrayList<MediaPlayer>?)? = startCompletions[originalPlayerKey]

                startCompletion?.let { onStartCompletion ->

                    startCompletions.remove(originalPlayerKey)

                    // Runs inside the lock, so a slow callback holds up every other sound
                    // operation.
                    val retPlayer: java.util.ArrayList<MediaPlayer>? = onStartCompletion()
                    retPlayer?.let { player ->

                        // Move the finish completion over when the start completion handed back another player list
                        if (player != syncPlayer) {

                            // Re-keys the finish callback so finishPlayer and handlePlayerError,
                            // which look it up by the playing list's hashCode, still find it.
                            val originalFinishCompletion = finishCompletions[originalPlayerKey]
                            originalFinishCompletion?.let {
                                val retPlayerKey: Int = player.hashCode()

                                finishCompletions.remove(originalPlayerKey)
                                finishCompletions[retPlayerKey] = it
                            }

                            syncPlayer = player
                        }

                        // Listeners are set on every player in the list, because completion is
                        // matched against the last player and errors against any player.
                        syncPlayer!!.forEach {
                            it.setOnCompletionListener {
                                onSyncPlayerCompleted(it)
                            }
                            it.setOnErrorListener { mp, what, extra ->
                                onSyncPlayerError(mp, what, extra)
                            }
                        }
                        // As on the async path, only the first player is started explicitly.
                        try {
                            syncPlayer!!.first().start()
                        } catch (e: Exception) {

                            reportPlayerError(e.toString())

                            handlePlayerError(syncPlayer!!.first())
                        }
                    } ?: run {

                        // A null result from the start callback cancels this list: its finish
                        // callback is dropped uncalled and the queue moves on.
                        syncPlayer = null

                        finishCompletions.remove(originalPlayerKey)
                    }

                    // syncPlayer is null only when the list was skipped, so the queue advances
                    // without waiting for a completion.
                    if (syncPlayer == null) {
                        playNextOrFinish()
                    }
                } ?: run {
                    // A queued list with no start callback is never played; its finish callback is
                    // discarded and the next pending list is tried.
                    syncPlayer = null

                    finishCompletions.remove(originalPlayerKey)

                    playNextOrFinish()
                }
            }
        }
    }

    /**
     * Posts the "started" notice before dequeuing, and the "finished" notice once nothing is
     * pending. Called after every sync list ends or is skipped.
     */
    private fun playNextOrFinish() {

        synchronized(this) {

            if (pendingSyncPlayers.count() > 0) {
                Handler(Looper.getMainLooper()).post {
                    onSyncPlayStarted(this)
                }
                playNextQueued()
            } else {
                Handler(Looper.getMainLooper()).post {
                    onSyncPlayFinished(this)
                }
            }
        }
    }

    /**
     * Returns false, which MediaPlayer treats as an unhandled error.
     */
    private fun onSyncPlayerError(player: MediaPlayer, type: Int, extra: Int): Boolean {

        reportPlayerError(type = type, extra = extra)

        handlePlayerError(player)

        return false
    }

    private fun onAsyncPlayerError(player: MediaPlayer, type: Int, extra: Int): Boolean {

        reportPlayerError(type = type, extra = extra)

        handlePlayerError(player)

        return false
    }

    /**
     * Stops the failing player, then finds its list: a sync list by membership first, then any
     * async list containing it. Either way the finish callback is posted and every player in the
     * list is released.
     */
    private fun handlePlayerError(player: MediaPlayer) {

        player.stop()

        synchronized(this) {

            var errorPlayer: MediaPlayer = player

            syncPlayer?.let {
                if (it.contains(errorPlayer)) {

                    // Same key used when the finish callback was stored or moved in
                    // playNextQueued.
                    val originalPlayerKey: Int = this.syncPlayer.hashCode()
                    finishCompletions[originalPlayerKey]?.let { onFinishCompletion ->
                        Handler(Looper.getMainLooper()).post {
                            onFinishCompletion()
                        }

                        finishCompletions.remove(originalPlayerKey)
                    }

                    syncPlayer?.forEach {
                        it.reset()
                        it.release()
                    }

                    syncPlayer = null

                    // Lets the next queued sync list play even though this one failed.
                    playNextOrFinish()

                    return
                }
            }

            // If several async lists contain the player, the last match in iteration order is the
            // one handled.
            var aQueue: ArrayList<MediaPlayer>? = null

            asyncPlayers.forEach { queue ->
                if (queue.contains(errorPlayer)) {
                    aQueue = queue
                }
            }
            aQueue?.let { queue ->
                val originalPlayerKey: Int = queue.hashCode()
                finishCompletions[originalPlayerKey]?.let { onFinishCompletion ->
                    Handler(Looper.getMainLooper()).post {
                        onFinishCompletion()
                    }

                    finishCompletions.remove(originalPlayerKey)
                }

                queue.forEach {
                    it.reset()
                    it.release()
                }

                asyncPlayers.remove(queue)

                if (asyncPlayers.isEmpty()) {
                    // The async side is idle only when no async list remains.
                    Handler(Looper.getMainLooper()).post { onAsyncQueueFinished(this) }
                }
            }
        }
    }

    /**
     * A player ends its list only if it is that list's last element; completions of earlier
     * players just stop them.
     */
    private fun finishPlayer(player: MediaPlayer) {
        player.stop()

        synchronized(this) {

            var currentPlayer: MediaPlayer = player

            // Sync is checked first, so a player that closes the current sync list never reaches
            // the async search.
            if (syncPlayer?.last() == currentPlayer) {

                val originalPlayerKey: Int = syncPlayer.hashCode()
                finishCompletions[originalPlayerKey]?.let { onFinishCompletion ->
                    Handler(Looper.getMainLooper()).post {
                        onFinishCompletion()
                    }

                    finishCompletions.remove(originalPlayerKey)
                }

                syncPlayer?.forEach {
                    it.reset()
                    it.release()
                }

                syncPlayer = null

                playNextOrFinish()

                return
            }

            var aQueue: ArrayList<MediaPlayer>? = null

            // Matches by the last element, unlike handlePlayerError, which matches any element.
            asyncPlayers.forEach { queue ->
                if (queue.last() == currentPlayer) {
                    aQueue = queue
                }
            }
            aQueue?.let { queue ->
                val originalPlayerKey: Int = queue.hashCode()
                finishCompletions[originalPlayerKey]?.let { onFinishCompletion ->
                    Handler(Looper.getMainLooper()).post {
                        onFinishCompletion()
                    }
                    finishCompletions.remove(originalPlayerKey)
                }

                queue.forEach {
                    it.reset()
                    it.release()
                }

                asyncPlayers.remove(queue)

                if (asyncPlayers.isEmpty()) {
                    Handler(Looper.getMainLooper()).post { onAsyncPlayFinished(this) }
                }
            }
        }
    }

    /**
     * Clears the queue, stops and releases the current sync list and all async lists, posts their
     * finish callbacks and resets both flags, then always tells the delegate playback finished.
     */
    @Throws(Exception::class)
    fun stopAllSound() {

        synchronized(this) {

            if (pendingSyncPlayers.count() > 0) {

                // Pending lists never started, so their finish callbacks are dropped without being
                // called, and all stored start callbacks go with them.
                pendingSyncPlayers.forEach { finishCompletions.remove(it.hashCode()) }

                pendingSyncPlayers.clear()

                startCompletions.clear()
            }

            // The sync list's finish callback is posted after its players are released, so the
            // callback sees them already freed.
            syncPlayer?.let { player ->

                player.forEach {
                    if (it.isPlaying) {
                        try {
                            it.stop()
                        } catch (e: Exception) {
                            reportMediaPlayerException(e)
                        }
                    }
                    it.reset()
                    it.release()
                }

                // The callback is posted; the map entry is left in place.
                finishCompletions[syncPlayer.hashCode()]?.let { onFinishCompletion ->
                    Handler(Looper.getMainLooper()).post {
                        onFinishCompletion()
                    }
                }

                this.syncPlayer = null
            }

            if (asyncPlayers.count() > 0) {

                asyncPlayers.forEach { asyncPlayers ->

                    asyncPlayers.forEach {
                        if (it.isPlaying) {
                            try {
                                it.stop()
                            } catch (e: Exception) {
                                reportMediaPlayerException(e)
                            }
                        }
                        it.reset()
                        it.release()
                    }

                    finishCompletions[asyncPlayers.hashCode()]?.let { onFinishCompletion ->
                        Handler(Looper.getMainLooper()).post {
                            onFinishCompletion()
                        }
                    }
                }

                asyncPlayers.clear()
            }

            // Reset here directly, not through the posted handlers, so the onAllPlayFinished
            // posted next always reports to the delegate.
            onSyncPlaying = false
            onAsyncPlaying = false

            Handler(Looper.getMainLooper()).post { onAllPlayFinished(this) }
        }
    }

    private fun onAllPlayFinished(soundPlayer: KNSoundPlayer) {
        delegate?.soundPlayerDidFinishPlaySounds(soundPlayer)
    }

    /**
     * Runs on first use of KNSoundPlayer, so KNSDK.appContext must already be set by then. It
     * registers a receiver for phone-state broadcasts.
     */
    init {
        val phoneStateReceiver: PhoneStateReceiver = PhoneStateReceiver()
        val intentFilter: IntentFilter = IntentFilter()
        intentFilter.addAction("android.intent.action.PHONE_STATE")

        KNSDK.appContext.registerReceiver(phoneStateReceiver, intentFilter)
    }

    /**
     * Stops all current and queued sound and blocks later play calls. A second call is a no-op.
     */
    fun pause() {

        synchronized(this) {

            if (paused) return

            try {
                // Errors from stopping players are logged, so pause still reaches the paused flag.
                stopAllSound()
            } catch (e: Exception) {
                reportMediaPlayerException(e)
            }

            paused = true
        }
    }

    /**
     * Clears paused and restarts playback. With no sync list it runs playNextOrFinish, which
     * starts a pending list or posts the sync-finished notice.
     */
    fun resume() {

        synchronized(this) {

            if (!paused) return

            paused = false

            if (syncPlayer != null) {

                syncPlayer?.apply {

                    val count: Int = size

                    // Restart the last player of the list that had already begun playing
                    for (aIndex in count - 1 downTo 0) {
                        // Scans from the end for the last player that has already advanced, or
                        // falls back to index 0 if it has not started. Positions [500, 300, 0]
                        // restart index 1, and [0, 0, 0] restart index 0.
                        if (get(aIndex).currentPosition > 1 || (aIndex == 0 && get(aIndex).currentPosition == 0)) {
                            try {
                                get(aIndex).start()
                            } catch (e: Exception) {
                                reportPlayerError(e.toString())
                                handlePlayerError(get(aIndex))
                            }
                            break
                        }
                    }
                }
            } else {
                // No active sync list, so any pending one is started now.
                playNextOrFinish()
            }
            if (asyncPlayers.size > 0) {
                asyncPlayers.forEach {
                    it.apply {
                        val count: Int = size
                        for (aIndex in count - 1 downTo 0) {
                            // Same rule per async list: only one player of each list is restarted.
                            if (get(aIndex).currentPosition > 1 || (aIndex == 0 && get(aIndex).currentPosition == 0)) {
                                try {
                                    get(aIndex).start()
                                } catch (e: Exception) {
                                    reportPlayerError(e.toString())
                                    handlePlayerError(get(aIndex))
                                }
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same steps as resume, but runs even when not paused.
     */
    internal fun resumeWithoutPauseChecking() {

        synchronized(this) {

            paused = false

            if (syncPlayer != null) {

                syncPlayer?.apply {

                    val count: Int = size

                    for (aIndex in count - 1 downTo 0) {
                        if (get(aIndex).currentPosition > 1 || (aIndex == 0 && get(aIndex).currentPosition == 0)) {
                            try {
                                get(aIndex).start()
                            } catch (e: Exception) {
                                reportPlayerError(e.toString())
                                handlePlayerError(get(aIndex))
                            }
                            break
                        }
                    }
                }
            } else {
                playNextOrFinish()
            }
            if (asyncPlayers.size > 0) {
                asyncPlayers.forEach {
                    it.apply {
                        val count: Int = size
                        for (aIndex in count - 1 downTo 0) {
                            if (get(aIndex).currentPosition > 1 || (aIndex == 0 && get(aIndex).currentPosition == 0)) {
                                try {
                                    get(aIndex).start()
                                } catch (e: Exception) {
                                    reportPlayerError(e.toString())
                                    handlePlayerError(get(aIndex))
                                }
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs a caught MediaPlayer exception together with the current connection's transId, or an
     * empty id when there is no connection.
     */
    private fun reportMediaPlayerException(e: Exception) {
        KNSDK.sharedAnalytixLogManager()?.addLog(
            ExceptionHandlingLog(
                KNExceptionHandlingType.MediaPlayerException,
                e.toString(),
                KNSDK.sharedConnection()?.transId ?: ""
            )
        )
    }

    /**
     * The message is the exception text if given. Otherwise type and extra are formatted, so type
     * 100 with extra 0 gives "type of error - [100], an extra code - [0]". If neither is given,
     * nothing is logged.
     */
    private fun reportPlayerError(aException: String? = null, type: Int? = null, extra: Int? = null) {

        val exceptionMsg: String? = aException ?: run {
            if (type != null && extra != null) {
                val format = "type of error - [%s], an extra code - [%s]"
                val args = arrayOf<Any?>(type, extra)
                return@run String.format(format, *args)
            } else {
                return@run null
            }
        }

        // A null message means no usable detail, so no FailLog is added.
        exceptionMsg?.let {
            KNSDK.sharedAnalytixLogManager()?.addLog(
                FailLog(
                    it,
                    KNSDK.sharedConnection()?.transId ?: ""
                )
            )
        }
    }
}
