package com.soldevia.security.spi;

/**
 * Interface: ChallengeValidator
 * Action : This interface shall be refereed to do the device challenge code validation
 * The application shall be responsible for the logic to validate user entered challenge code.
 */
public interface ChallengeValidator {

    /**
     * This abstract method shall be invoked after validating the user entered challenge code and returns true or false
     * in case the challenge code is valid or invalid.
     * @return returns true if challenge code is correct else false is been returned.
     * @throws com.soldevia.security.exceptions.SecurityException throws exception in case of exception state occurred.
     */
    public boolean validate() throws com.soldevia.security.exceptions.SecurityException;
}
