/*
 * Base activity for chat screens that lets the user select several messages and act on them: copy,
 * forward, share, save to the gallery or downloads, delete, cite, edit, view delivery status and
 * cancel a file transfer. The first selection starts a support action mode driven by
 * MessageActionModeCallback, and the selected event ids are kept in a list that the selection
 * decoration reads through isMessageSelected to highlight rows. Event data comes from the injected
 * RxEventManager, loaded mostly on background schedulers, with UI work moved back to the main
 * thread. File saves that need the write-storage permission are parked in a pending list, kept
 * across recreation in the saved state, and resumed from onRequestPermissionsResult. Subclasses
 * supply the list view, toolbar, chat id and the current citation and editing targets.
 */
package ru.meldator.vipnetcomm.chats.messages.message_action;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import com.annimon.stream.LongStream;
import com.annimon.stream.Stream;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.baseActivity.BaseActivity;
import ru.meldator.vipnetcomm.cache.ContactCache;
import ru.meldator.vipnetcomm.chats.ChatComponent;
import ru.meldator.vipnetcomm.chats.DeleteEventsKt;
import ru.meldator.vipnetcomm.chats.DeleteMessageConfirmDialog;
import ru.meldator.vipnetcomm.chats.FileProviderHelper;
import ru.meldator.vipnetcomm.chats.citation.CitationActionListener;
import ru.meldator.vipnetcomm.chats.editing.EditingActionListener;
import ru.meldator.vipnetcomm.chats.forward.ForwardActivity;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.MessageListUtilsKt;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.MessageListView;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.delivery_dialog.DeliveryListActivity;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view.FileViewState;
import ru.meldator.vipnetcomm.chats.save_file.Saver;
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager;
import ru.meldator.vipnetcomm.rxwrapper.events.ForwardedEventKt;
import ru.meldator.vipnetcomm.ui_common.ui_interfaces.ContactNameProvider;
import ru.meldator.vipnetcomm.util.MessageSpanSetter;
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.TextMessageInfo;

public abstract class MessageActionActivity extends BaseActivity implements MessageActionModeCallback.OnMessageActionListener,
		CitationActionListener, EditingActionListener, DeleteMessageConfirmDialog.DeleteMessageConfirmListener {

	/**
	 * Tagged with the simple class name rather than the fully qualified one.
	 */
	private static final Logger L = LoggerFactory.getLogger(MessageActionActivity.class.getSimpleName());

	private static final String KEY_SAVED_SELECTION = "saved_selection";

	/**
	 * The two request codes differ so that onRequestPermissionsResult knows whether the pending
	 * files go to the gallery or to downloads.
	 */
	private static final int REQUEST_CODE_WRITE_PERMISSION_GALLERY = 7897546;

	private static final int REQUEST_CODE_WRITE_PERMISSION_DOWNLOADS = 7897547;

	/**
	 * Paths and mime types of pending files are stored as two parallel arrays, where the same
	 * index describes the same file.
	 */
	private static final String KEY_SAVED_WAITING_PERMISSIONS_TO_SAVE_PATHS = "waitingPermissionToSavePaths";

	private static final String KEY_SAVED_WAITING_PERMISSIONS_TO_SAVE_MIME_TYPES = "waitingPermissionToSaveMimeTypes";

	private SelectionItemDecoration selectionItemDecoration;

	/**
	 * Non-null from the first onItemSelected until onFinish; isMessageSelectionActive reports
	 * exactly this.
	 */
	private MessageActionModeCallback messageActionModeCallback;

	private ClipboardManager clipboard;

	/**
	 * Filled by the chat component in onCreate, so it is not usable before that call; it is
	 * package-visible so the members injector can assign it.
	 */
	@Inject
	RxEventManager rxEventManager;

	/**
	 * Remembered so that a callback created later by onItemSelected starts with the current value.
	 */
	private boolean chatFeatureAvailable;

	/**
	 * Files waiting for the storage permission, or null when nothing is waiting.
	 */
	private List<Saver.FileForSave> waitingPermissionToSaveFiles = null;

	/**
	 * Ids in the order they were selected; addAll does not check for duplicates, while removeAll
	 * drops every copy of an id.
	 */
	private final List<Long> selectedEventIds = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application object must implement ChatComponent.Holder, otherwise this cast throws
		// ClassCastException.
		ChatComponent.Holder holder = (ChatComponent.Holder) getApplication();
		holder.getChatComponent().inject(this);

		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		selectionItemDecoration = new SelectionItemDecoration(this::isMessageSelected);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the whole onCreate chain, subclasses included, has finished; index 0 puts the
		// selection decoration first in the list's decorations.
		getMessageListView().addItemDecoration(selectionItemDecoration, 0);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		long[] selection = savedInstanceState.getLongArray(KEY_SAVED_SELECTION);
		// Restoring goes through onItemSelected, which restarts the action mode as well as
		// refilling the id list.
		if (selection.length != 0) {
			onItemSelected(LongStream.of(selection).boxed().toList());
		}

		String[] path = savedInstanceState.getStringArray(KEY_SAVED_WAITING_PERMISSIONS_TO_SAVE_PATHS);
		String[] mimeType = savedInstanceState.getStringArray(KEY_SAVED_WAITING_PERMISSIONS_TO_SAVE_MIME_TYPES);
		// Pending files were saved only when there were any, so absent arrays leave the field
		// null; otherwise paths and mime types are paired by index.
		if ((path != null) && (mimeType != null)) {
			waitingPermissionToSaveFiles = new ArrayList<>();
			for (int i = 0; i < path.length; i++) {
				waitingPermissionToSaveFiles.add(new Saver.FileForSave(new File(path[i]), mimeType[i]));
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The selection is always written, even when empty, so restore finds an array under this
		// key.
		outState.putLongArray(KEY_SAVED_SELECTION, Stream.of(selectedEventIds).mapToLong(i -> i).toArray());

		if (waitingPermissionToSaveFiles != null) {
			String[] path = Stream.of(waitingPermissionToSaveFiles).map(f -> f.file.getAbsolutePath())
					.toArray(String[]::new);
			String[] mimeType = Stream.of(waitingPermissionToSaveFiles).map(f -> f.mimeType).toArray(String[]::new);
			outState.putStringArray(KEY_SAVED_WAITING_PERMISSIONS_TO_SAVE_PATHS, path);
			outState.putStringArray(KEY_SAVED_WAITING_PERMISSIONS_TO_SAVE_MIME_TYPES, mimeType);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the first result is checked because a single permission is requested; on denial the
		// pending files stay parked.
		if (((requestCode == REQUEST_CODE_WRITE_PERMISSION_GALLERY) || (requestCode==REQUEST_CODE_WRITE_PERMISSION_DOWNLOADS))
				&& (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
			if (waitingPermissionToSaveFiles != null) {
				if(requestCode == REQUEST_CODE_WRITE_PERMISSION_GALLERY) {
					saveToGallery(waitingPermissionToSaveFiles);
				}
				else {
					saveToDownloads(waitingPermissionToSaveFiles);
				}
				// Cleared after use so a later grant cannot save the same files twice.
				waitingPermissionToSaveFiles = null;
			}
		}
	}

	protected final void setupChatFeatureAvailable(boolean chatFeatureAvailable) {
		this.chatFeatureAvailable = chatFeatureAvailable;
		// Only a running action mode has a callback to update; otherwise the stored flag is used
		// when one is created.
		if (messageActionModeCallback != null) {
			messageActionModeCallback.updateChatFeature(chatFeatureAvailable);
		}
	}

	@Override
	public void onCite(long eventId) {
		onStartCitation(eventId, false);
	}

	@Override
	public void onEdit(long eventId) {
		onStartEditing(eventId, false);
	}

	@Override
	public void onSaveToGallery(List<Long> selectedEventIds) {
		// Each id becomes a file-message load, and zip waits for all of them before casting and
		// dropping files missing on disk; for example three ids with one missing file yield two
		// files and one toast, while an all-missing list is filtered out and nothing happens.
		Single.zip(Stream.of(selectedEventIds).map(rxEventManager::fileMessage).toList(),
				list -> Stream.of(list).map(item -> (FileMessageInfo) item)
						.filter(m -> checkOnFileExist(m.getFilePath())).toList())
				.subscribeOn(Schedulers.io())
				.filter(list -> !list.isEmpty())
				.map(list -> Stream.of(list)
						.map(m -> new Saver.FileForSave(new File(m.getFilePath()), m.getMimeType()))
						.toList())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(files -> {
					// Runs on the main thread; with the permission the save starts now, otherwise
					// the files are parked and the gallery request code is used so the grant
					// resumes this path.
					if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
							== PackageManager.PERMISSION_GRANTED) {
						saveToGallery(files);
					} else {
						waitingPermissionToSaveFiles = files;
						requestPermissions(
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								REQUEST_CODE_WRITE_PERMISSION_GALLERY
						);
					}
				}, e -> L.error(e.toString(), e));
	}

	@Override
	public void onSaveToDownloads(List<Long> selectedEventIds){
		// Same pipeline as the gallery save, differing only in the final save call and in the
		// request code used when the permission is missing.
		Single.zip(Stream.of(selectedEventIds).map(rxEventManager::fileMessage).toList(),
						list -> Stream.of(list).map(item -> (FileMessageInfo) item)
								.filter(m -> checkOnFileExist(m.getFilePath())).toList())
				.subscribeOn(Schedulers.io())
				.filter(list -> !list.isEmpty())
				.map(list -> Stream.of(list)
						.map(m -> new Saver.FileForSave(new File(m.getFilePath()), m.getMimeType()))
						.toList())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(files -> {
					if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
							== PackageManager.PERMISSION_GRANTED) {
						saveToDownloads(files);
					} else {
						waitingPermissionToSaveFiles = files;
						requestPermissions(
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								REQUEST_CODE_WRITE_PERMISSION_DOWNLOADS
						);
					}
				}, e -> L.error(e.toString(), e));
	}

	private void saveToGallery(List<Saver.FileForSave> files) {
		// Saver.saveMedia runs on the io scheduler; its boolean result picks the success or
		// generic error toast on the main thread.
		Single.fromCallable(() -> Saver.saveMedia(this, files))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
					if (result) {
						Toast.makeText(this, R.string.save_to_gallery_completed, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_LONG).show();
					}
				}, e -> L.error(e.toString(), e));
	}

	private void saveToDownloads(List<Saver.FileForSave> files) {
		// Same flow as saveToGallery but through Saver.saveToDownloads and its own success text.
		Single.fromCallable(() -> Saver.saveToDownloads(this, files))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
					if (result) {
						Toast.makeText(this, R.string.save_to_downloads_completed, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_LONG).show();
					}
				}, e -> L.error(e.toString(), e));
	}


	@Override
	public void onCopy(long selectedEventId) {
		// The event is loaded first only to read its type; text is converted with
		// MessageSpanSetter before copying, a file is copied as a content uri, and any other type
		// completes without touching the clipboard.
		rxEventManager.event(selectedEventId)
				.flatMapCompletable(eventInfo -> {
					if (eventInfo.getType() == EventInfo.EventType.TEXT_MESSAGE) {
						return rxEventManager.textMessage(eventInfo.getId())
								.map(TextMessageInfo::getText)
								.map(s -> MessageSpanSetter.getSpannableExported(this, s))
								.map(e -> ClipData.newPlainText(getString(R.string.copied_text), e))
								.flatMapCompletable(
										clipData -> Completable
												.fromRunnable(() -> clipboard.setPrimaryClip(clipData))
								);
					} else if (eventInfo.getType() == EventInfo.EventType.FILE_TRANSFER) {
						return rxEventManager.fileMessage(eventInfo.getId())
								.map(FileMessageInfo::getFilePath)
								.filter(this::checkOnFileExist)
								.map(File::new)
								.map(f -> ClipData.newUri(getContentResolver(), f.getName(),
										FileProviderHelper.getUri(this, f)))
								.flatMapCompletable(
										clipData -> Completable
												.fromRunnable(() -> clipboard.setPrimaryClip(clipData))
								);
					} else {
						return Completable.complete();
					}
				})
				.subscribe(() -> {
				}, e -> L.error(e.toString(), e));
	}

	@Override
	public void onCopy(List<Long> selectedEventIds) {
		// Removed events are skipped, the rest are ordered by time then id, and each one is
		// rendered as text; a rendering error is logged and replaced by an empty string so the
		// other messages are still copied.
		ContactCache contactCache = ContactCache.getInstance(this);
		ContactNameProvider contactNameProvider = contactCache::getDisplayName;
		rxEventManager.events(selectedEventIds)
				.map(list ->
						Stream.of(list)
								.filter(info -> !info.isRemoved())
								.sorted(new EventComparator())
								.map(info -> {
									try {
										return getString(info, contactNameProvider);
									} catch (Exception e) {
										L.error(e.toString(), e);
										return "";
									}
								})
								.toList()
				)
				.subscribe(list -> {
					// Items are joined with a blank line between them, so messages A and B become
					// "A\n\nB"; an empty item from a failed rendering still gets its separators.
					SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
					Stream.of(list).forEachIndexed((i, clipItem) -> {
						if (i != 0) {
							stringBuilder.append("\n\n");
						}
						stringBuilder.append(clipItem);
					});
					ClipData clipData = ClipData.newPlainText(getString(R.string.copied_text), stringBuilder);
					clipboard.setPrimaryClip(clipData);
				}, e -> L.error(e.toString(), e));
	}

	/**
	 * Renders one event for copying, using blockingGet for each lookup, so the calling thread
	 * waits for them; call, file and text events have renderers, and every other type yields an
	 * empty string.
	 */
	private CharSequence getString(
			EventInfo eventInfo,
			ContactNameProvider contactNameProvider
	) {
		Long citedFromContactId = null;
		// A citation needs its source event loaded to learn who wrote the cited message.
		if (eventInfo.isCitation()) {
			EventInfo citedEvent = rxEventManager.event(eventInfo.getOriginalEventId()).blockingGet();
			citedFromContactId = citedEvent.getFromContact();
		}

		Long forwardedFromContactId = null;
		// For a forwarded event the sender recorded on the event itself is passed as the
		// forwarded-from contact.
		if (ForwardedEventKt.isForwarded(eventInfo)) {
			forwardedFromContactId = eventInfo.getFromContact();
		}

		if (eventInfo.getType() == EventInfo.EventType.TEXT_MESSAGE) {
			TextMessageInfo textMessageInfo = rxEventManager.textMessage(eventInfo.getId()).blockingGet();
			return CopyMessageRepresentation.INSTANCE.getForTextMessage(this, textMessageInfo, citedFromContactId,
					forwardedFromContactId, contactNameProvider);
		} else if (eventInfo.getType() == EventInfo.EventType.FILE_TRANSFER) {
			FileMessageInfo fileMessageInfo = rxEventManager.fileMessage(eventInfo.getId()).blockingGet();
			return CopyMessageRepresentation.INSTANCE.getForFileMessage(this, fileMessageInfo, citedFromContactId,
					forwardedFromContactId, contactNameProvider);
		} else if (eventInfo.getType() == EventInfo.EventType.CALL) {
			CallMessageInfo callMessageInfo = rxEventManager.callMessage(eventInfo.getId()).blockingGet();
			return CopyMessageRepresentation.INSTANCE.getForCall(this, callMessageInfo, contactNameProvider);
		}
		return "";
	}

	@Override
	public void onForward(List<Long> selectedEventIds) {
		// Ids are passed to ForwardActivity in chronological order, with the id breaking ties;
		// unlike copying, removed events are not filtered out here.
		rxEventManager.events(selectedEventIds)
				.map(list ->
						Stream.of(list)
								.sorted(new EventComparator())
								.map(EventInfo::getId)
								.toList()
				)
				.subscribe(
						list -> ForwardActivity.Companion.start(this, list),
						e -> L.error(e.toString(), e)
				);
	}

	@Override
	public void onShare(List<Long> selectedEventIds) {
		// Collects existing files from the selection, like the save actions, and offers them to a
		// share chooser; an empty result does nothing.
		Single.zip(Stream.of(selectedEventIds).map(rxEventManager::fileMessage).toList(),
				list -> Stream.of(list).map(item -> (FileMessageInfo) item)
						.filter(m -> checkOnFileExist(m.getFilePath())).toList())
				.subscribeOn(Schedulers.io())
				.filter(list -> !list.isEmpty())
				.subscribe(list -> {
					ArrayList<Uri> uris = new ArrayList<>(Stream.of(list)
							.map(FileMessageInfo::getFilePath)
							.map(File::new)
							.map(f -> FileProviderHelper.getUri(this, f))
							.toList());
					Intent intent = new Intent();
					// A single file is sent with its own mime type, several files are sent
					// together under the wildcard type.
					if (uris.size() == 1) {
						intent.setType(list.get(0).getMimeType());
						intent.setAction(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
					} else {
						intent.setType("*/*");
						intent.setAction(Intent.ACTION_SEND_MULTIPLE);
						intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
					}
					// Lets the receiving app read the content uris for these files.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(Intent.createChooser(intent, getString(R.string.menu_item_share))
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}, e -> L.error(e.toString(), e));
	}

	@Override
	public void onDelete(List<Long> selectedEventIds) {
		// Converted to a primitive array up front because the confirmation dialog is created with
		// one.
		long[] eventIdArray = Stream.of(selectedEventIds).mapToLong(Long::longValue).toArray();
		// The dialog learns whether delete-for-all may be offered; commitAllowingStateLoss lets
		// the dialog be added even if the answer arrives after the state was saved.
		DeleteEventsKt.isDeleteForAllAvailable(this, getChatId(), selectedEventIds)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(deleteForAllAvailable -> {
					getSupportFragmentManager().beginTransaction()
							.add(DeleteMessageConfirmDialog.create(eventIdArray, deleteForAllAvailable), null)
							.commitAllowingStateLoss();
				});
	}

	@Override
	public void onDeleteMessageConfirmed(@NonNull long[] eventId, boolean forAll) {
		L.debug("onDeleteMessageConfirmed, for all users: {}", forAll);
		List<Long> eventList = LongStream.of(eventId).boxed().toList();

		(forAll
				? rxEventManager.deleteEventsForAll(getChatId(), eventList)
				: rxEventManager.deleteEventsLocal(getChatId(), eventList))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(deletedEventIds -> {
					Long activeCitedEventId = getActiveCitedEventId();
					// equals on the deleted id returns false for a null active id, so no active
					// citation never matches.
					if (Stream.of(deletedEventIds).anyMatch(i -> i.equals(activeCitedEventId))) {
						onStopCitation();
					}
					Long activeEditingEventId = getActiveEditingEventId();
					if (Stream.of(deletedEventIds).anyMatch(i -> i.equals(activeEditingEventId))) {
						onStopEditing();
					}
				}, e -> L.error("Error on delete {} events in chat {}, for all users: {}",
						eventList.size(), getChatId(), forAll));
	}


	@Override
	public void onStatus(long selectedEventId) {
		DeliveryListActivity.intent(this).chatId(getChatId()).evenrId(selectedEventId).start();
	}


	@Override
	public void onCancelFileTransfer(long selectedEventId) {
		rxEventManager.fileMessage(selectedEventId)
				.subscribeOn(Schedulers.computation())
				.flatMapCompletable(message -> {
					// Cancelling is requested only while the transfer is in none of the terminal
					// states finished, canceled, failed or failed-not-supported; otherwise it
					// completes without action.
					if (MessageListUtilsKt.getFileViewState(message) != FileViewState.FINISHED
							&& MessageListUtilsKt.getFileViewState(message) != FileViewState.CANCELED
							&& MessageListUtilsKt.getFileViewState(message) != FileViewState.FAILED
							&& MessageListUtilsKt.getFileViewState(message) != FileViewState.FAILED_NOT_SUPPORTED) {
						return rxEventManager.cancelProcessingMessage(selectedEventId);
					} else {
						return Completable.complete();
					}
				})
				.subscribeOn(Schedulers.io())
				.subscribe(() -> {
				}, e -> L.error(e.toString(), e));
	}

	@Override
	public void onFinish() {
		// Ends the selection: dropping the callback makes isMessageSelectionActive false, and the
		// list is redrawn and the ids cleared so no highlight remains.
		messageActionModeCallback = null;
		getMessageListView().invalidateList();
		selectedEventIds.clear();
	}

	public void onItemSelected(List<Long> eventId) {
		// The first selection creates the callback and starts action mode; later ones are added to
		// the running callback.
		if (messageActionModeCallback == null) {
			messageActionModeCallback = new MessageActionModeCallback(this, eventId,
					isGroupChat(), chatFeatureAvailable, this);
			startSupportActionMode(messageActionModeCallback);
		} else {
			messageActionModeCallback.addMessages(eventId);
		}
		selectedEventIds.addAll(eventId);
		getMessageListView().invalidateList();
	}

	@Override
	public void onSupportActionModeStarted(@NonNull ActionMode mode) {
		super.onSupportActionModeStarted(mode);
		// Slides the toolbar up by one and a half times 56dp; on a density of 2 that is 112 pixels
		// times 1.5, so -168 pixels.
		getToolbar().animate().translationY(-1.5f *
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics()));
	}

	@Override
	public void onSupportActionModeFinished(@NonNull ActionMode mode) {
		// Slides the toolbar back to its resting position before the base class handles the end of
		// the mode.
		getToolbar().animate().translationY(0);
		super.onSupportActionModeFinished(mode);
	}

	public void onItemUnselected(List<Long> eventId) {
		// The callback is used without a null check, so this must be called only while selection
		// is active.
		messageActionModeCallback.removeMessages(eventId);
		selectedEventIds.removeAll(eventId);
		getMessageListView().invalidateList();
	}

	public boolean isMessageSelected(long eventId) {
		// A linear search of the list, called by the decoration for every drawn row.
		return selectedEventIds.contains(eventId);
	}

	public boolean isMessageSelectionActive() {
		return messageActionModeCallback != null;
	}

	protected abstract MessageListView getMessageListView();

	protected abstract boolean isGroupChat();

	protected abstract Toolbar getToolbar();

	protected abstract Long getChatId();

	protected abstract Long getActiveCitedEventId();

	protected abstract Long getActiveEditingEventId();

	/**
	 * Returns false for a null path or a file that is absent, showing a toast that names the path;
	 * runOnUiThread lets the save and share pipelines call this from io threads.
	 */
	protected boolean checkOnFileExist(String filePath) {
		boolean fileExist = filePath != null && new File(filePath).exists();
		if (!fileExist) {
			final String message = getString(R.string.sendfile_uri_error_message) + ": " + filePath;
			runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_LONG).show());
		}
		return fileExist;
	}

	/**
	 * Orders events by time ascending and, for equal times, by id ascending, giving copy and
	 * forward a stable chronological order.
	 */
	private static class EventComparator implements Comparator<EventInfo> {

		@Override
		public int compare(EventInfo lhs, EventInfo rhs) {
			int result = Long.compare(lhs.getTime(), rhs.getTime());
			if (result == 0) result = Long.compare(lhs.getId(), rhs.getId());
			return result;
		}

	}
}
