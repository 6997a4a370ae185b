/*
 * Scans a source directory on a background thread for files whose names fit the key and value
 * patterns, then hands each file, or each key and value pair, to a per-partition importer. run
 * lists, checks and sorts the files, stores any failure in ex and clears running. feedFiles reads
 * the lists that run fills, so it belongs after done() is true. Names are parsed by a small
 * matcher where #PID# and #SID# each capture a run of digits as partition and sequence number, and
 * every other pattern character must match literally.
 */
package com.lanvonia.importer;

import com.lanvonia.common.I18NHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportDirectoryReader extends Thread implements IImportReader {
    private static Logger LOG = LoggerFactory.getLogger(ImportDirectoryReader.class);

    private volatile boolean running; // changed by other thread
    private volatile boolean cancel; // changed by other thread

    private String directory;
    private ImportSettings importSettings;
    private Exception ex = null;

    private List<ImportFile> valueFiles = new ArrayList<ImportFile>();
    private List<ImportFile> keyFiles = new ArrayList<ImportFile>();


    private Random randomizer = new Random();

    public ImportDirectoryReader(ImportSettings importSettings) {

        directory = importSettings.getSourceDirectory();
        this.importSettings = importSettings;
        this.cancel = false;
        this.running = false;
    }

    private boolean importKey() {
        return importSettings.importKey();
    }

    private boolean importValue() {
        return importSettings.importValue();
    }

    private void listFiles() throws Exception {
        File folder = new File(directory);
        String keyPattern = importSettings.getKeyFilePattern();
        String valuePattern = importSettings.getValueFilePattern();

        // listFiles returns null when the path is not a readable directory, which is reported the
        // same way as an empty folder.
        File[] files = folder.listFiles();

        if (null == files || files.length < 1) {
            throw I18NHelper.createException("importdialog_no_files_in_source");
        }

        for (File file : files) {
            if (file.isFile()) {
                String name = file.getName();
                // A file that fits both patterns goes into both lists; each check runs only for
                // the part being imported.
                if (importKey()) {
                    ImportFile importFile = matchesPattern(name, keyPattern);
                    if (null != importFile) {
                        keyFiles.add(importFile);
                    }
                }
                if (importValue()) {
                    ImportFile importFile = matchesPattern(name, valuePattern);
                    if (null != importFile) {
                        valueFiles.add(importFile);
                    }
                }
            } // file.
        } // for
    } // listFiles

    private ImportFile matchesPattern(String fileName, String pattern) {
        try {
            return matchesPatternInt(fileName, pattern);
        } catch (Throwable t) {
            LOG.warn("Error checking filename " + fileName + " against pattern=" + pattern, t);
            return null;
        }

    }

    /**
     * Walks pattern and name with two indexes: literal characters must be equal, and a marker uses
     * five pattern characters and every consecutive digit in the name. Example: pattern
     * msg_#PID#_#SID#.txt against msg_03_0012.txt matches msg_, collects 03, matches _, collects
     * 0012, matches .txt, and returns partition 3 and sequence 12. A marker absent from the
     * pattern leaves its value at -1.
     */
    private ImportFile matchesPatternInt(String fileName, String pattern) {
        int nameInd = 0;
        String partitionValue = "";
        String sequenceValue = "";

        char p;
        char n;
        for (int indexPattern = 0; indexPattern < pattern.length(); ) {
            if (nameInd >= fileName.length()) {
                return null;
            }
            p = pattern.charAt(indexPattern);
            n = fileName.charAt(nameInd);
            String remainderUpper = null;
            // Markers are recognised in any letter case, since only the uppercased rest of the
            // pattern is tested.
            if (p == '#') {
                remainderUpper = pattern.substring(indexPattern).toUpperCase();
            }
            if (null != remainderUpper && (remainderUpper.startsWith("#SID#") || remainderUpper.startsWith("#PID#"))) {

                boolean isPartition = remainderUpper.startsWith("#PID#");

                // A marker needs at least one digit at the current position in the name.
                if (!Character.isDigit(n)) {
                    return null;
                }
                indexPattern = indexPattern + 5;
                // Stops one short of the end of the name so charAt stays in range; a final digit
                // is added just below.
                while (Character.isDigit(n) && nameInd + 1 < fileName.length()) {
                    if (isPartition) {
                        partitionValue = partitionValue + n;
                    } else {
                        sequenceValue = sequenceValue + n;
                    }
                    nameInd++;
                    n = fileName.charAt(nameInd);
                }
                if (nameInd + 1 == fileName.length() && Character.isDigit(n)) {
                    if (isPartition) {
                        partitionValue = partitionValue + n;
                    } else {
                        sequenceValue = sequenceValue + n;
                    }
                    // the name ends with a digit, step past it
                    nameInd++;
                }
                // nameInd points at the first character after the digits, match it against the rest of the pattern
            } else {
                if (p != n) {
                    return null;
                }
                indexPattern++;
                nameInd++;
            }


        }
        // The whole name must be used up, so extra characters after the end of the pattern mean no
        // match.
        if (nameInd != fileName.length()) {
            return null;
        }
        long partition = -1;
        if (partitionValue.length() > 0) {
            partition = Long.parseLong(removeLeadingZeros(partitionValue));
        }

        long sequence = -1;
        if (sequenceValue.length() > 0) {
            sequence = Long.parseLong(removeLeadingZeros(sequenceValue));
        }
        return new ImportFile(fileName, partition, sequence);
    }


    /**
     * Strips zeros but keeps at least one character: 0012 becomes 12 and 000 becomes 0.
     */
    private static String removeLeadingZeros(String s) {
        if (s.length() <= 1) {
            return s;
        }

        while (s.length() > 1) {
            if (s.charAt(0) != '0') {
                return s;
            }

            s = s.substring(1);
        }

        return s;
    }


    public boolean isRunning() {
        return running;
    }

    @Override
    public Exception getException() {
        return ex;
    }

    @Override
    public void startRunning() {
        running = true;
        start();
    }

    @Override
    public boolean done() {
        return cancel || !running;
    }

    @Override
    public void run() {
        try {
            this.listFiles();
            // Returning here skips the line that clears running, but done() is already true
            // through cancel.
            if (cancel) {
                return;
            }
            if (keyFiles.size() == 0 && valueFiles.size() == 0) {
                throw I18NHelper.createException("importdialog_no_files_found");
            }
            // Counts must agree only when both parts are imported, because feedFiles pairs key and
            // value files by position.
            if (importKey() && importValue() && keyFiles.size() != valueFiles.size()) {
                throw new Exception("Did not find the same number of key and value files, key files " + keyFiles.size() + ", value files " + valueFiles.size());
            }
            // Sorting by partition, then sequence, puts files with the same numbers at the same
            // index in both lists.
            Collections.sort(keyFiles);
            Collections.sort(valueFiles);
            LOG.info("Files listed, message count=" + valueFiles.size());
        } catch (Exception e) {
            LOG.error("Exception reading files", e);
            e.printStackTrace();
            this.ex = e;
        }
        this.running = false;
    }

    public void feedFiles(List<PartitionImporter> importers) {
        ImportFile keyFile;
        ImportFile messageFile;
        PartitionImporter imp;
        // Importers are indexed by partition id; with duplicate ids the later importer wins.
        Map<Long, PartitionImporter> importerMap = new HashMap<>();
        List<Long> partitions = new ArrayList<>();


        for (PartitionImporter importer : importers) {
            importerMap.put(importer.getPartition().getId(), importer);
        }
        partitions.addAll(importerMap.keySet());
        try {

            // With both lists filled, the loop runs over valueFiles, takes the key file at the
            // same index, and the value file's partition picks the importer.
            if (keyFiles.size() > 0 && valueFiles.size() > 0) {

                for (int i = 0; i < valueFiles.size(); i++) {
                    keyFile = keyFiles.get(i);
                    messageFile = valueFiles.get(i);
                    imp = findImporter(messageFile, importerMap, partitions);
                    if (null != imp) {
                        imp.imp(keyFile, messageFile);
                    }
                }
            } else if (valueFiles.size() > 0) { // keyFiles is empty
                for (ImportFile valueFile : valueFiles) {
                    imp = findImporter(valueFile, importerMap, partitions);
                    if (null != imp) {
                        imp.imp(null, valueFile);
                    }
                }
            } else if (keyFiles.size() > 0) { // valueFiles is empty
                for (ImportFile importFile : keyFiles) {
                    imp = findImporter(importFile, importerMap, partitions);
                    if (null != imp) {
                        imp.imp(importFile, null);
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("Exception feeding files", e);
            e.printStackTrace();
            this.ex = e;
        }
    }

    /**
     * A file whose partition has an importer goes to it; any other, including one without #PID#
     * whose partition is -1, goes to an importer picked at random. With no importers nextInt(0)
     * throws, which feedFiles catches and keeps in ex.
     */
    private PartitionImporter findImporter(ImportFile file, Map<Long, PartitionImporter> importerMap, List<Long> partitions) {
        if (importerMap.containsKey(file.getPartition())) {
            return importerMap.get(file.getPartition());
        }
        int random = randomizer.nextInt(partitions.size());
        return importerMap.get(partitions.get(random));
    }

    @Override
    public void cancel() {

        cancel = true;
    }

}
