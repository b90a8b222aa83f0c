/*
 * Applies a queue of user actions to one media file in passes, editing the file in place. Each
 * pass pulls a batch of non-intersecting actions, reads the file's keyframe timestamps and snaps
 * the action bounds to them. It then cuts the file into untouched and edited fragments and
 * concatenates those fragments back over the file's own path. Because every pass rewrites the
 * file, keyframes are reread at the start of each pass, and later batches work on the output of
 * earlier ones. Fragment paths share one counter, so their names stay distinct across passes.
 */
package com.ralrino.media.editor.tool;

import com.ralrino.media.Metadata;
import com.ralrino.media.editor.tool.addimage.AddImageAction;
import com.ralrino.media.editor.tool.addimage.AddImageActionExecutor;
import com.ralrino.media.editor.tool.addstandalonetext.AddStandAloneTextAction;
import com.ralrino.media.editor.tool.addstandalonetext.AddStandAloneTextActionExecutor;
import com.ralrino.media.editor.tool.addtextoverlay.AddTextOverlayAction;
import com.ralrino.media.editor.tool.addtextoverlay.AddTextOverlayActionExecutor;
import com.ralrino.media.editor.tool.concatenatefiles.ConcatenateFilesAction;
import com.ralrino.media.editor.tool.concatenatefiles.ConcatenateFilesActionExecutor;
import com.ralrino.media.editor.tool.cutfile.CutFileAction;
import com.ralrino.media.editor.tool.cutfile.CutFileActionExecutor;
import com.ralrino.media.editor.tool.generateblankvideo.GenerateBlankBlackVideoExecutor;
import com.ralrino.media.editor.tool.inserttext.InsertTextAction;
import com.ralrino.media.editor.tool.inserttext.InsertTextActionExecutor;
import com.ralrino.media.editor.tool.removeexcessframes.RemoveExcessFramesAction;
import com.ralrino.media.editor.tool.removeexcessframes.RemoveExcessFramesExecutor;
import com.ralrino.media.editor.tool.replaceaudio.ReplaceAudioAction;
import com.ralrino.media.editor.tool.replaceaudio.ReplaceAudioActionExecutor;
import com.ralrino.service.FileService;
import com.xuggle.xuggler.IContainer;
import com.xuggle.xuggler.IPacket;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class, that performs all actions with particular media file.
 * This class splits source file in correct fragments, then perform operations for those fragments
 * and then merges those fragments. 
 * @see MediaActionExecutor, UserAction
 *  {@link com.ralrino.media.editor.tool}
 *  {@link com.ralrino.media.editor.tool.addimage}
 *  {@link com.ralrino.media.editor.tool.addstandalonetext}
 *  {@link com.ralrino.media.editor.tool.addtextoverlay}
 *  {@link com.ralrino.media.editor.tool.concatenatefiles}
 *  {@link com.ralrino.media.editor.tool.cutfile}
 *  {@link com.ralrino.media.editor.tool.generateblankvideo}
 *  {@link com.ralrino.media.editor.tool.inserttext}
 *  {@link com.ralrino.media.editor.tool.removeexcessframes}
 *  {@link com.ralrino.media.editor.tool.replaceaudio} 
 */
public class UserActionPerformer {
	/**
	 * Stream index treated as video when scanning packets for keyframes.
	 */
	public static final int VIDEO_INDEX = 0;
	private File editedFile;
	private UserActionQueue userActionQueue;
	private Metadata fileMetadata;
	/**
	 * Keyframe times in microseconds, in packet read order; replaced on each pass by
	 * fillVideoFramesTimestamps and read by getNearestKeyframe.
	 */
	private ArrayList<Long> keyFramesTs;
	/**
	 * Suffix counter for fragment file names; it is never reset, so every fragment path this
	 * object makes is distinct.
	 */
	private int fragmentNum = 0;
	private FileService fileService;

	public UserActionPerformer(File editedFile, Metadata fileMetadata,
			UserActionQueue userActionQueue, FileService fileService) {
		this.editedFile = editedFile;
		this.userActionQueue = userActionQueue;
		this.fileMetadata = fileMetadata;
		this.fileService = fileService;
	}

	public void execute() throws Exception {
		// Set source file name to actions
		for (UserAction action : userActionQueue.getActions()) {
			action.setInputFilePath(editedFile.getCanonicalPath());
		}
		// pullNotIntersectActions consumes this copy, so the queue's own list stays intact; the
		// loop ends once the copy is empty.
		ArrayList<UserAction> copiedActions = new ArrayList<UserAction>(
				userActionQueue.getActions());

		while (copiedActions.size() > 0) {
			List<String> fragments = new ArrayList<String>();
			try {
				// pull out actions that can be executed in one pass
				List<UserAction> actionsToPerform = pullNotIntersectActions(copiedActions);
				fillVideoFramesTimestamps(); // Fill video frames timestamps to
												// cut correct fragments
				getFragments(actionsToPerform, fragments); // Get correct
															// fragments
				ConcatenateFilesAction operation = new ConcatenateFilesAction(
						fragments); // Merge edited fragments to editedFile
				ConcatenateFilesActionExecutor executor = new ConcatenateFilesActionExecutor(
						operation, editedFile.getCanonicalPath(), fileMetadata);
				executor.execute();
			} catch (Exception e) { // in case of exception
				for (String fragment : fragments) // remove all temporary files
					deleteFile(fragment);
				throw e;
			}
		}
	}

	protected void getFragments(List<UserAction> actionsToPerform,
			List<String> fragments) throws Exception {
		// Transform timings to nearest keyframes TS for actions to perform
		for (UserAction action : actionsToPerform) {
			// Both bounds move forward to the first keyframe at or after them, so cuts fall on
			// keyframes; this changes the action objects themselves.
			action.setStartTime(getNearestKeyframe(action.getStartTime()));
			action.setEndTime(getNearestKeyframe(action.getEndTime()));
		}

		Long duration = fileMetadata.getDuration();
		int index = 0; // index of user's action in actionsToPerform sequence

		if (willBeNeededToConcatenateFragmentsWithDifferentVideoFrameRate(actionsToPerform)) 
		{ // If the list of actions have actions that creates additional image in the video layer,
		  // a blank black video fragment is put first
			String filePath = generateNewFragmentFilePath();
			GenerateBlankBlackVideoExecutor executor = new GenerateBlankBlackVideoExecutor(
					filePath, fileMetadata);
			executor.execute();
			fragments.add(filePath);
		}

		// With times in microseconds, a 10 s file and sorted actions covering 2-4 s and 6-8 s, the
		// loop yields cut 0-2, edited 2-4, cut 4-6, edited 6-8 and cut 8-10, in playback order.
		for (UserAction action : actionsToPerform) {

			if (index == 0 && action.getStartTime() > 0) { // cut first fragment
				fragments.add(cutFragment(0L, action.getStartTime()));
			}
			// An action with no duration produces no edited fragment, but the gaps around it are
			// still cut.
			if (action.getDuration() > 0)
				fragments.add(cutAndDoOperation(action)); // do operation action for
															// current fragment
			// cut the untouched fragment before the next action,
			// or the last fragment after the last action
			boolean nextActionDoesNotGoJustAfterThis = index < actionsToPerform
					.size() - 1
					&& action.getEndTime() < actionsToPerform.get(index + 1)
							.getStartTime();
			if (nextActionDoesNotGoJustAfterThis) {
				fragments.add(cutFragment(action.getEndTime(),
						actionsToPerform.get(index + 1).getStartTime()));
			}
			// No trailing cut is made when the last action's end snapped to the file's duration.
			boolean isLastActionAndItIsNotInTheEnd = index == actionsToPerform
					.size() - 1 && action.getEndTime() < duration;
			if (isLastActionAndItIsNotInTheEnd)
				fragments.add(cutFragment(action.getEndTime(), duration));
			index++;
		}

		// Runs only after all fragments exist, and skips whichever fragment is first in the list.
		removeExcessFrames(fragments);
	}

	/**
	 * Runs RemoveExcessFramesExecutor on every file after the first, one at a time in list order.
	 */
	private void removeExcessFrames(List<String> files) throws Exception {
		int i = 0;
		// iterate through all files except first one
		for (String file : files) {
			if (i != 0) {
				RemoveExcessFramesExecutor executor = new RemoveExcessFramesExecutor(
						new RemoveExcessFramesAction(file), fileService);
				executor.execute();
			}
			i++;
		}
	}

	/**
	 * True if any action is a ModifyPartAction; this decides which batching rule
	 * pullNotIntersectActions uses.
	 */
	private boolean hasModifyPartActions(ArrayList<UserAction> actions) {
		boolean result = false;

		for (UserAction action : actions) {
			if (action instanceof ModifyPartAction) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Chooses the actions for one pass and removes them from the given list. If any
	 * ModifyPartAction is present, non-audio ones are taken greedily in list order when they don't
	 * intersect an action already taken, and the rest are left over. Audio ones are taken only if
	 * they intersect neither the taken nor the left-over non-audio actions, and actions of other
	 * types stay in the list. Otherwise the whole list is taken at once. The result is sorted by
	 * start time, which getFragments relies on.
	 */
	private ArrayList<UserAction> pullNotIntersectActions(
			ArrayList<UserAction> actions) {
		ArrayList<UserAction> result;

		if (hasModifyPartActions(actions)) {
			result = new ArrayList<UserAction>();
			ArrayList<UserAction> audioActions = new ArrayList<UserAction>();
			ArrayList<UserAction> remainedNotAudioActions = new ArrayList<UserAction>();

			for (UserAction action : actions) {
				if (action instanceof ModifyPartAction) {
					if (action instanceof ModifyAudioAction)
						audioActions.add(action);
					else if (!isIntersectWithList(action, result))
						result.add(action);
					else
						remainedNotAudioActions.add(action);
				}
			}

			for (UserAction action : audioActions)
				if (!isIntersectWithList(action, result)
						&& !isIntersectWithList(action,
								remainedNotAudioActions))
					result.add(action);

			for (UserAction action : result)
				actions.remove(action);
		} else {
			result = new ArrayList<UserAction>(actions);
			actions.clear();
		}
		result.sort((o1, o2) -> {
			return Long.compare(o1.getStartTime(), o2.getStartTime());
		});
		return result;
	}

	/**
	 * True when the action intersects any member of the list by UserAction.isIntersectWith; false
	 * for an empty list.
	 */
	private boolean isIntersectWithList(UserAction action,
			ArrayList<UserAction> list) {
		boolean result = false;
		for (UserAction v : list)
			if (v.isIntersectWith(action)) {
				result = true;
				break;
			}
		return result;
	}

	/**
	 * True when any action is an image or text type; then getFragments puts a blank black fragment
	 * first in the concatenation.
	 */
	private boolean willBeNeededToConcatenateFragmentsWithDifferentVideoFrameRate(
			List<UserAction> actionsToPerform) {
		boolean result = false;
		for (UserAction action : actionsToPerform) {
			if (action instanceof AddImageAction
					|| action instanceof InsertTextAction
					|| action instanceof AddStandAloneTextAction
					|| action instanceof AddTextOverlayAction) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Cuts the span from start to end of the edited file into a new fragment path, using the
	 * file's metadata.
	 */
	private String cutFragment(Long start, Long end) throws Exception {
		String filePath = generateNewFragmentFilePath();
		CutFileAction action = new CutFileAction(
				editedFile.getCanonicalPath(), start, end);
		CutFileActionExecutor executor = new CutFileActionExecutor(action,
				filePath, fileMetadata);
		executor.execute();
		return filePath;
	}

	/**
	 * E.g. for /data/clip.mp4 with the counter at 3, returns /data/clip3.mp4 and advances the
	 * counter.
	 */
	private String generateNewFragmentFilePath() throws Exception {
		String filePath = getTemplatePath() + fragmentNum + ".mp4";
		fragmentNum++;
		return filePath;
	}

	private String cutAndDoOperation(UserAction action) throws Exception {
		String filePath = generateNewFragmentFilePath();
		doOperation(action, filePath);
		return filePath;
	}

	/**
	 * Maps each supported action type to its executor, which writes to filePath; any other type
	 * throws, which aborts the pass and triggers fragment cleanup in execute.
	 */
	private void doOperation(UserAction action, String filePath)
			throws Exception {
		MediaActionExecutor executor;
		if (action instanceof ReplaceAudioAction) {
			executor = new ReplaceAudioActionExecutor(action, filePath,
					fileMetadata);
		} else if (action instanceof AddImageAction) {
			executor = new AddImageActionExecutor(action, filePath,
					fileMetadata);
		} else if (action instanceof InsertTextAction) {
			executor = new InsertTextActionExecutor(action, filePath,
					fileMetadata);
		} else if (action instanceof AddTextOverlayAction) {
			// Only the text overlay executor also receives the FileService.
			executor = new AddTextOverlayActionExecutor(action, filePath,
					fileMetadata, fileService);
		} else if (action instanceof AddStandAloneTextAction) {
			executor = new AddStandAloneTextActionExecutor(action, filePath,
					fileMetadata);
		} else {
			throw new Exception("Wrong action type executor");
		}
		executor.execute();
	}

	private String getTemplatePath() throws IOException {
		// Because matches() requires the whole path to fit, group 1 is everything before a final
		// .mp4, e.g. /data/clip.mp4 gives /data/clip; other paths give an empty prefix, so
		// fragment paths become bare names such as 0.mp4.
		Pattern p = Pattern.compile("^(.+?)\\.mp4");
		String sourcePath = editedFile.getCanonicalPath();
		Matcher m = p.matcher(sourcePath);
		if (m.matches())
			return m.group(1);
		else
			return "";
	}

	/**
	 * Reads every packet of the edited file and records the times of the key packets in stream
	 * VIDEO_INDEX.
	 */
	private void fillVideoFramesTimestamps() throws IOException {
		keyFramesTs = new ArrayList<>();
		IContainer input = IContainer.make();
		input.open(editedFile.getCanonicalPath(), IContainer.Type.READ, null);
		IPacket pkt = IPacket.make();
		while (input.readNextPacket(pkt) >= 0) {
			int streamIndex = pkt.getStreamIndex();
			if (streamIndex == VIDEO_INDEX) {
				// Converts the timestamp to microseconds by scaling it by one million over the
				// time base denominator, e.g. 180000 at denominator 90000 gives 2000000.
				Long tsStart = pkt.getTimeStamp() * 1000 * 1000
						/ pkt.getTimeBase().getDenominator();
				if (pkt.isKeyPacket()) {
					keyFramesTs.add(tsStart);
				}
			}
		}
		input.close();
	}

	/**
	 * Returns the first recorded keyframe at or after ts, e.g. keyframes 0, 2000000 and 4000000
	 * with ts 2500000 give 4000000, and ts 0 gives 0.
	 */
	private Long getNearestKeyframe(Long ts) {
		long result = 0;
		for (Long keyFrame : keyFramesTs) {
			if (ts <= keyFrame) {
				result = keyFrame;
				break;
			}
		}
		// no keyframe at or after ts: fall back to the file duration
		if (result == 0 && ts != 0)
			result = fileMetadata.getDuration();
		return result;
	}

	/**
	 * Removes one fragment file; execute calls it on its failure path for each fragment of the
	 * failed pass.
	 */
	protected void deleteFile(String filePath) {
		File file = new File(filePath);
		file.delete();
	}

}
