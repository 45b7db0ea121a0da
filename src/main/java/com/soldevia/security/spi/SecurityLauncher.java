package com.soldevia.security.spi;

import java.util.List;

/**
 * Class: SecurityLauncher
 * Action : This interface shall be used as SPI interface to start/stop Security Service.
 */
public interface SecurityLauncher {
    /**
     * This method shall start security process list.
     *
     * @param whiteListProcessesFile: Contains the list of whitelists process contains in file.
     */
    void startSecurityServices(String whiteListProcessesFile) throws com.soldevia.security.exceptions.SecurityException;

    /**
     * This method shall start security process list.
     *
     * @param whiteListProcessesFile: Contains the list of whitelists process.
     */
    void startSecurityServices(String[] whiteListProcessesFile) throws com.soldevia.security.exceptions.SecurityException;

    /**
     * This method shall trigger execution of Whitelisting process security service.
     *
     * @param whiteListProcessId Unique identifier of the white listing apps list defined by user.
     * @return list of un-authorized processes.
     */
    List<String> checkWhiteListingApps(String whiteListProcessId) throws com.soldevia.security.exceptions.SecurityException;

    /**
     * This method shall trigger execution of Whitelisting process security service.
     *
     * @param whiteListProcessesFile: Contains the list of Processes.
     * @return list of unknown processes.
     * @throws com.soldevia.security.exceptions.SecurityException throws exception in case of exception state occurred.
     */
    List<String> checkWhiteListingApps(String[] whiteListProcessesFile) throws com.soldevia.security.exceptions.SecurityException;

    /**
     * This method shall stop running service of Security process.
     */
    void shutdownSecurityServices();
}
