package com.soldevia.security.services.impl;

/**
 * Senders and WhiteListProcessService must use these same key strings. UNKNOWN_PROCESS_RUNNING is
 * a prefix with an index appended, for example "UnknownProcessRunning0". WHITE_LIST_FILE_NAME and
 * WHITE_LIST_DIR_FILE_NAME hold the same value.
 */
public interface ServiceConstants {

    /** Intent key for passing id of the white list processes. */
    String WHITE_LIST_PROCESSES = "WhiteListProcesses";
    /** Intent key for passing list of the white list processes separated by ";" delimiter. */
    String WHITE_LIST_PROCESSES_LIST = "WhiteListProcessesList";
    /** Intent key for passing total number of unknown processes running in system. */
    String TOTAL_UNKNOWN_PROCESSES_RUNNING = "TotalUnknownProcessesRunning";
    /** Intent key for passing list of unknown processes currently running in system. */
    String UNKNOWN_PROCESS_RUNNING = "UnknownProcessRunning";
    /** Intent key for passing whether white list processes is hardware based or software based. */
    String IS_HARDWARE_BASED = "IsHardwareBased";
    /** Delimiter to split white list processes separated. */
    String PROCESS_DELIMITER = ";";
    /** Directory Name for saving or reading whitelisting processes file. */
    String WHITE_LIST_DIR = "whiteList";
    /** Whitelisting processes Text Filename for reading list of whitelisting processes. */
    String WHITE_LIST_FILE_NAME = "processesList.txt";
    /** Whitelisting processes Text directory Filename for reading list of whitelisting processes. */
    String WHITE_LIST_DIR_FILE_NAME = "processesList.txt";
}
