package de.dorvedor.gb2.model2;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import de.dorvedor.gb2.GB2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

/**
 * Keeps the list of level pack descriptors, reads and writes custom packs in internal storage, and
 * stores scores and progress in the "GB2.SCORES" preferences. Public packs come from the asset
 * folder and custom packs come from internal storage.
 */
public class MLevelPackStorage {

    // ###########################################################
    // ### Fields
    // ###########################################################

    private static final String ASSET_FOLDER = "puzzle";

    private Context _context;
    private MLevelPackParser _parser;
    private SharedPreferences _preferences;
    /**
     * Null until update() first runs, so every method that reads this list expects update() to
     * have run before it.
     */
    private List<MLevelPackDescriptor> _levelPacks;

    // ###########################################################
    // ### Constructor
    // ###########################################################

    public MLevelPackStorage(Context context) {
        GB2.logDebug("MLevelPackStorage->create");
        _context = context;
        _parser = new MLevelPackParser(context);
        _preferences = context.getSharedPreferences("GB2.SCORES", Context.MODE_PRIVATE);
    }

    // ###########################################################
    // ### Public methods
    // ###########################################################

    //region Management

    /**
     * Get a list of level pack desciprors.
     *
     * @return list of level pack desciprors
     */
    public List<MLevelPackDescriptor> getLevelPacks() {
        GB2.logDebug("MLevelPackStorage.getLevelPacks()");
        return _levelPacks;
    }

    /**
     * Get a list of custom level pack desciprors.
     *
     * @param reload reload from internal storage before getting packs
     * @return list of custom level packs
     */
    public List<MLevelPackDescriptor> getCustomLevelPacks(boolean reload) {
        // reload all custom level packs
        if(reload) {
            // Walks backwards so that removing an entry does not shift the entries still to be
            // visited.
            for(int i = _levelPacks.size() - 1; i >= 0; i--) {
                if(_levelPacks.get(i).Type == MLevelPackDescriptor.TYPE_CUSTOM) {
                    _levelPacks.get(i).dispose();
                    _levelPacks.remove(i);
                }
            }
            // Rebuilt packs are appended after the asset packs, so the list order can differ from
            // the order before the reload.
            updateInternalStorage();
        }

        // select custom level packs
        List<MLevelPackDescriptor> list = new ArrayList<MLevelPackDescriptor>();
        for(MLevelPackDescriptor lpd : _levelPacks)
            if(lpd.Type == MLevelPackDescriptor.TYPE_CUSTOM)
                list.add(lpd);

        // done
        return list;
    }

    /**
     * Create a 'custom' level pack descriptor.
     *
     * @param name        name of level pack
     * @param author      name of author
     * @param description description
     * @return new level pack descriptor
     */
    public MLevelPackDescriptor createLevelPack(String name, String author, String description) {
        // Builds the descriptor only. It is not written to storage and not added to the list;
        // saveLevelPack writes it and getCustomLevelPacks(true) picks it up.
        GB2.logDebug("MLevelPackStorage.createLevelPack(" + name + ", " + author + ", " + description + ")");

        // create descriptor
        String packId = getUniqueFilename(_context);
        // The name starts with "puzzle-", which matches the prefix filter in
        // updateInternalStorage, so a saved pack is found on the next scan.
        String filename = packId + ".xml";
        MLevelPackDescriptor pack = new MLevelPackDescriptor(_context, MLevelPackDescriptor.STORAGE_INTERNAL, filename);
        pack.Arcarde = false; // not arcarde ready by default
        pack.AuthorId = getAuthorId(_context);
        pack.Id = packId;
        pack.Author = author;
        pack.Label = name;
        pack.Description = description;
        pack.State = MLevelPackDescriptor.STATE_FREE;
        pack.Type = MLevelPackDescriptor.TYPE_CUSTOM;
        return pack;
    }

    //endregion

    //region Create, Save and Delete

    /**
     * Save a level pack.
     *
     * @param pack level pack
     */
    public void saveLevelPack(MLevelPackDescriptor pack) {
        // Packs of any other type are ignored without notice. An IOException is logged and not
        // passed to the caller.
        GB2.logDebug("MLevelPackStorage.saveLevelPack(" + pack + ")");

        // only custom level packs can be saved
        if (pack.Type == MLevelPackDescriptor.TYPE_CUSTOM) {
            // save pack
            PrintWriter writer = null;
            try {

                // open outputstream
                OutputStream out = pack.getOutputStream();
                // This PrintWriter has no auto-flush, so the text only reaches the file when
                // close() runs in the finally block.
                writer = new PrintWriter(out);

                // write pack
                StringBuilder sb = new StringBuilder();
                pack.toXml(sb);
                writer.append(sb.toString());

            } catch (IOException e) {
                GB2.logError("error saving pack '" + pack.Label + "'", e);

            } finally {
                // close writer
                if (writer != null)
                    writer.close();
            }
        }
    }

    /**
     * Delete a level pack.
     *
     * @param pack level pack descriptor
     */
    public void deleteLevelPack(MLevelPackDescriptor pack) {
        GB2.logDebug("MLevelPackStorage.deleteLevelPack(" + pack + ")");
        if (pack.Type == MLevelPackDescriptor.TYPE_CUSTOM) {
            // delete internal storage file
            File f = _context.getFileStreamPath(pack.getFilename());
            // The result of delete() is ignored. The descriptor is removed from the list even if
            // the file remained.
            f.delete();
            // remove descriptor
            _levelPacks.remove(pack);
        }
    }

    //endregion

    //region Update

    /**
     * Update the level pack storage. This updates assets and internal storage. This also releases
     * content and items of previous loaded entries.
     */
    public void update() {
        GB2.logDebug("MLevelPackStorage.update()");

        // dispose all packs
        if (_levelPacks != null) {
            // Old descriptors are disposed before the list is rebuilt, so callers must not keep
            // using them after update().
            for (MLevelPackDescriptor pack : _levelPacks)
                pack.dispose();
            _levelPacks.clear();
        }
        // Order matters: asset packs come first, then internal storage, and pack states are
        // computed last over that order. This makes the first asset pack the one that is always
        // unlocked.
        _levelPacks = new ArrayList<MLevelPackDescriptor>();

        // load assets
        updateAssets();

        // update internal storage
        updateInternalStorage();

        // update states
        updatePackStates();
    }

    /**
     * Update the states of the level packs.
     */
    public void updatePackStates() {
        GB2.logDebug("MLevelPackStorage.updatePackStates()");
        // States are only ever set to free here and never locked again.
        for (int i = 0; i < _levelPacks.size(); i++) {
            MLevelPackDescriptor pack = _levelPacks.get(i);

            // unlock first level pack
            if (i == 0)
                pack.State = MLevelPackDescriptor.STATE_FREE;

            // unlock next pack if pack is solved
            if (isPackSolved(pack) && i + 1 < _levelPacks.size()) {
                _levelPacks.get(i + 1).State = MLevelPackDescriptor.STATE_FREE;
            }
        }
    }

    //endregion

    //region Content

    /**
     * Load a levels of a level pack.
     *
     * @param descriptor level pack descriptor to load
     * @return level pack
     */
    public MLevelPackDescriptor loadContent(MLevelPackDescriptor descriptor) {
        // Returns null on failure. The level list has already been cleared by then.
        GB2.logDebug("MLevelPackStorage.loadContent(" + descriptor.Id + ")");

        // release content
        descriptor.getLevels().clear();

        // load content
        try {
            // parse content
            _parser.parseContent(descriptor);

        } catch (Exception e) {
            GB2.logError("load content of pack '" + descriptor.Id + "' failed", e);
            descriptor = null;
        }

        // Same instance as the argument on success, or null.
        return descriptor;
    }

    /**
     * Load level items of a level descriptor instance.
     *
     * @param descriptor level pack descriptor
     * @param d          level descriptor to load
     * @return level
     */
    public MLevel loadLevel(MLevelPackDescriptor descriptor, MLevelDescriptor d) {
        GB2.logDebug("MLevelPackStorage.loadLevel(" + descriptor.Id + ", " + d.Label + ")");
        MLevel level = null;
        try {
            // parse details
            level = _parser.parseDetails(descriptor, d);

        } catch (Exception e) {
            GB2.logError("load level '" + d.Label + "' of pack '" + descriptor.Id + "' failed", e);
            level = null;
        }
        // Null if parsing failed.
        return level;
    }

    /**
     * Load a levels of a level pack.
     *
     * @param descriptor level pack descriptor to load
     * @return level pack
     */
    public MLevelPackDescriptor loadComplete(MLevelPackDescriptor descriptor) {
        GB2.logDebug("MLevelPackStorage.loadComplete(" + descriptor.Id + ")");

        // load content
        try {
            // parse content
            _parser.parseComplete(descriptor);

        } catch (Exception e) {
            GB2.logError("load complete pack '" + descriptor.Id + "' failed", e);
            descriptor = null;
        }

        // Null if parsing failed.
        return descriptor;
    }

    /**
     * Get a random set of arcarde compatible levels.
     *
     * @param totalCount number of levels to load
     * @return set of levels
     */
    public List<MLevel> getArcardeLevels(int totalCount) {
        GB2.logDebug("MLevelPackStorage.getArcardeLevels()");
        // list to hold levels
        List<MLevel> list = new ArrayList<MLevel>();

        // create random generator
        Random rnd = new Random(System.currentTimeMillis());

        // get arcarde ready packs
        List<MLevelPackDescriptor> packs = new ArrayList<MLevelPackDescriptor>();
        for (MLevelPackDescriptor pack : _levelPacks)
            if (pack.Arcarde)
                packs.add(pack);

        // get count of levels from each pack and load levels
        int countPerPack = (totalCount / packs.size()) + 1;
        for (MLevelPackDescriptor pack : packs) {

            // load levels
            try {
                // generate indices
                int[] index = getRandomSelection(rnd, pack, countPerPack);

                List<MLevel> levels = _parser.parseArcardeDetails(pack, index);
                list.addAll(levels);

            } catch (Exception e) {
                // A failing pack, or one with too few levels, is skipped, so the result can hold
                // fewer than totalCount levels.
                GB2.logError("loading arcarde levels from pack '" + pack.Id + "' failed", e);
            }
        }

        // remove last levels if more levels were loaded
        if (list.size() > totalCount) {
            // Trims from the end, so the last packs in the list lose levels first.
            while (list.size() > totalCount)
                list.remove(list.size() - 1);
        }

        GB2.logDebug("MLevelPackStorage.getArcardeLevels()..done");
        return list;
    }

    /**
     * Generate an array of random selected level indices.
     *
     * @param rnd   random generator
     * @param pack  level pack descriptor
     * @param count desired number of indices
     * @return new array of indices
     */
    private int[] getRandomSelection(Random rnd, MLevelPackDescriptor pack, int count) {
        // generate array for holding indices
        int[] index = new int[count];

        // check if enough levels contained in pack
        if (pack.Count < count)
            throw new IllegalArgumentException("pack contains not enough levels for arcarde selection");

        // pick indices
        for (int i = 0; i < count; ) {
            // get index
            int idx = rnd.nextInt(pack.Count);

            // check if already picked
            boolean exists = false;
            for(int k = 0; k < i; k++) {
                if(index[k] == idx) {
                    exists = true;
                    break;
                }
            }

            // store if not already contained in list
            if (!exists) {
                index[i] = idx;
                i++;
            }
        }
        return index;
    }

    //endregion

    //region Score, Completion and Access

    /**
     * Get the score of the specified level descriptor.
     *
     * @param pack  level pack descriptor
     * @param level level descriptor
     * @return score or 0
     */
    public int getScore(MLevelPackDescriptor pack, MLevelDescriptor level) {
        GB2.logDebug("MLevelPackStorage.getScore(" + pack.Id + ", " + level.Label + ")");
        String levelId = getLevelScoreId(pack, level);
        return _preferences.getInt(levelId, 0);
    }

    /**
     * Set the score of a level descriptor if not already stored for a higher score. The played
     * levels of the level pack is also incremented if not already at a higher level.
     *
     * @param pack     level pack descriptor
     * @param level    level descriptor to retreive score of
     * @param newScore the new score
     */
    public void setScore(MLevelPackDescriptor pack, MLevelDescriptor level, int newScore) {
        // Only a higher score is stored. The pack total is updated by the difference, e.g. level
        // 50 -> 80 with pack total 200 gives 230.
        GB2.logDebug("MLevelPackStorage.getScore(" + pack.Id + ", " + level.Label + ", " + newScore + ")");
        int oldLevelScore = getScore(pack, level);
        if (newScore > oldLevelScore) {
            // update score
            int oldPackScore = getScore(pack);
            int newPackScore = oldPackScore + (newScore - oldLevelScore);

            // update played levels
            int oldPackPlayed = getPlayedLevels(pack);
            // The position of the level, counted from 1. A level missing from the list gives 0 and
            // so never raises the played count.
            int newPackPlayed = pack.getLevels().indexOf(level) + 1;

            // get preference ids
            String packScoreId = getLevelScoreId(pack, level);
            String packTotalScoreId = getPackScoreId(pack);
            String packPlayedId = getPackPlayedId(pack);

            // store values
            SharedPreferences.Editor editor = _preferences.edit();
            editor.putInt(packScoreId, newScore);
            editor.putInt(packTotalScoreId, newPackScore);
            // The played count only grows. Replaying an earlier level does not lower it.
            if(newPackPlayed > oldPackPlayed)
                editor.putInt(packPlayedId, newPackPlayed);
            // commit() writes synchronously, so the new values are on disk when this method
            // returns.
            editor.commit();
        }
    }

    /**
     * Get the score of the specified level pack descriptor instance.
     *
     * @param pack level pack descriptor
     * @return score or 0
     */
    public int getScore(MLevelPackDescriptor pack) {
        GB2.logDebug("MLevelPackStorage.getScore(" + pack.Id + ")");
        return _preferences.getInt(getPackScoreId(pack), 0);
    }

    /**
     * Get the number of played levels.
     *
     * @param pack level pack descriptor
     * @return number of played levels
     */
    public int getPlayedLevels(MLevelPackDescriptor pack) {
        GB2.logDebug("MLevelPackStorage.getPlayedLevels(" + pack.Id + ")");
        return _preferences.getInt(getPackPlayedId(pack), 0);
    }

    /**
     * Determine if a level pack is solved when all of its levels where play.
     *
     * @param pack level pack descriptor
     * @return true if the level pack is solved
     */
    public boolean isPackSolved(MLevelPackDescriptor pack) {
        GB2.logDebug("MLevelPackStorage.isPackSolved(" + pack.Id + ")");
        // Compares against the Count of the header, not the loaded level list.
        return getPlayedLevels(pack) >= pack.Count;
    }

    /**
     * Determine if the specified level descriptor is locked.
     *
     * @param pack  level pack descriptor
     * @param level level descriptor
     * @return true if the level is locked
     */
    public boolean isLevelLocked(MLevelPackDescriptor pack, MLevelDescriptor level) {
        int index = pack.getLevels().indexOf(level);
        int played = getPlayedLevels(pack);
        // Levels up to and including index "played" are open. With 3 played, indices 0..3 are
        // unlocked and the next one is playable.
        return index > played;
    }

    //endregion

    //region Private Methods

    /**
     * Populate level packs with assets.
     */
    private void updateAssets() {
        GB2.logDebug("MLevelPackStorage.updateAssets()");
        AssetManager assets = _context.getAssets();
        try {
            // scan files
            String[] files = assets.list(ASSET_FOLDER);
            // An exception from any file ends the scan. Packs added before it stay in the list.
            for (String filename : files) {
                // create descriptor
                MLevelPackDescriptor pack = new MLevelPackDescriptor(_context, MLevelPackDescriptor.STORAGE_ASSET, ASSET_FOLDER + "/" + filename);

                // parse header
                _parser.parseHeader(pack);

                // add to stack
                _levelPacks.add(pack);
            }
        } catch (Exception e) {
            Log.e(GB2.APP, "LevelPackStorage.updateAssets() failed", e);
        }
    }

    /**
     * Populate level packs with files from internal storage.
     */
    private void updateInternalStorage() {
        GB2.logDebug("MLevelPackStorage.updateInternalStorage()");
        try {
            // scan files
            String[] files = _context.fileList();
            for (String filename : files) {
                // Only files whose names start with "puzzle" are treated as level packs. Other app
                // files are skipped.
                if (filename.startsWith(ASSET_FOLDER)) {

                    // create descriptor
                    MLevelPackDescriptor pack = new MLevelPackDescriptor(_context, MLevelPackDescriptor.STORAGE_INTERNAL, filename);

                    // parse header
                    _parser.parseHeader(pack);

                    // add to list
                    _levelPacks.add(pack);
                }
            }
        } catch (Exception e) {
            Log.e(GB2.APP, "LevelPackStorage.updateInternalStorage() failed", e);
        }
    }

    //endregion

    //region Shared Preferences

    private String getLevelScoreId(MLevelPackDescriptor pack, MLevelDescriptor d) {
        // The key uses the position of the level in the loaded list. Reordering levels moves
        // scores to other levels, and a level not in the list maps to index -1.
        return "SCORE_" + pack.Id + "_" + pack.getLevels().indexOf(d);
    }

    private String getPackScoreId(MLevelPackDescriptor pack) {
        return "SCORE_" + pack.Id;
    }

    private String getPackPlayedId(MLevelPackDescriptor pack) {
        return "PLAYED_" + pack.Id;
    }

    //endregion

    //region Public Static

    public static String getUniqueFilename(Context context) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The timestamp has one-second resolution, so two packs created in the same second with
        // the same accounts get the same name.
        return "puzzle-" + Integer.toHexString(String.valueOf(getAuthorId(context)).hashCode()) + "-" + sdf.format(new Date());
    }

    /**
     * Get the author id built from the hashed google accounts of the android device.
     *
     * @param context
     * @return comma separated hex hashes of the google accounts or null
     */
    public static String getAuthorId(Context context) {
        GB2.logDebug("MLevelPackStorage.getAuthorId()");

        // get account manager
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        // get account
        Account[] list = accountManager.getAccounts();
        List<String> googleIds = new ArrayList<String>();
        for (Account account : list) {
            if (account.type.equalsIgnoreCase("com.google"))
                googleIds.add(account.name);
        }

        // create concatenated string
        if (googleIds.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < googleIds.size(); i++) {
                if (i != 0)
                    sb.append(",");
                // Account names are stored only as hex String.hashCode values joined by commas,
                // e.g. "h1,h2" for two Google accounts.
                sb.append(Integer.toHexString(googleIds.get(i).hashCode()));
            }

            GB2.logDebug("MLevelPackStorage.getAuthorId().." + sb.toString());
            return sb.toString();

        }

        GB2.logDebug("MLevelPackStorage.getAuthorId()..no account");
        return null;
    }

    /**
     * Check if the specified user id is one of this android devices authorization id.
     *
     * @param context
     * @param id
     * @return true if user id is author of device
     */
    public static boolean isAuthorOfId(Context context, String id) {
        GB2.logDebug("MLevelPackStorage.isAuthorOfId(" + id + ")");

        // split into tokens
        // Without an account the id is "null", as toXml writes a pack's missing author id.
        String[] t1 = String.valueOf(getAuthorId(context)).split(",");
        String[] t2 = id.split(",");

        // check for any equal tokens
        for (int i = 0; i < t1.length; i++) {
            for (int j = 0; j < t2.length; j++) {
                if(t1[i].equals(t2[j])) {
                    GB2.logDebug("MLevelPackStorage.isAuthorOfId(" + id + ")..true");
                    return true;
                }
            }
        }

        // not author of any contained id
        GB2.logDebug("MLevelPackStorage.isAuthorOfId(" + id + ")..false");
        return false;
    }

    //endregion

    //region Export

    /**
     * Create a levelpack image to an external file and return the file Uri. The format is starting
     * with a header 'GB2&lt;1&gt;&lt;length&gt;&lt;id&gt;' folowing by a gzipped string blob of the
     * character encoded xml.
     *
     * @param d descriptor
     * @return descriptor and content as uri formated content
     */
    public Uri copyPackToExternalStorage(MLevelPackDescriptor d) throws IOException {
        // header
        String header = "GB2";
        // The file layout is: "GB2" bytes, version byte, one length byte, Id bytes, then the
        // gzipped XML.
        byte version = 1;

        // make sure the level pack is loaded with all details
        if (loadComplete(d) == null)
            throw new IOException("level pack '" + d.Id + "' could not be loaded");

        // create xml string
        StringBuilder sb = new StringBuilder();
        d.toXml(sb);

        // create file to write content in
        File file = new File(_context.getExternalFilesDir(null), "levelpack.png");

        // create output stream
        OutputStream os = new FileOutputStream(file);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(os);

            // write header
            bos.write(header.getBytes());
            bos.write(version);
            // write(int) keeps only the low 8 bits, so this field holds Id.length() modulo 256.
            bos.write(d.Id.length());
            bos.write(d.Id.getBytes());

            // write body
            GZIPOutputStream zos = new GZIPOutputStream(bos);
            PrintWriter pw = new PrintWriter(zos);
            pw.append(sb.toString());
            // Closing finishes the gzip trailer and closes the underlying file streams. Without it
            // the archive would be truncated.
            pw.close();
        } finally {
            // closes the file when a write failed; after pw.close() it has no effect
            os.close();
        }

        // done
        return Uri.fromFile(file);
    }

    //endregion

}
