package uk.co.tellelio.kindlefire.prefs.user;

import java.util.HashMap;

/**
 * Simple singleton class to manage application temporal values. These values will die and get
 * recreated each time the application is restarted.
 *
 */
public class Session {

    //===========================================================================================//
    //========================================= Constants =======================================//
    //===========================================================================================//
    public static final String LAST_VISITED_EDITION_POSITION = "LAST_VISITED_EDITION_POSITION";

    //===========================================================================================//
    //========================================== Fields =========================================//
    //===========================================================================================//

    /** The unique instance of the class. */
    private static Session instance;

    /** Map of values */
    private HashMap<String, Object> values;

    //===========================================================================================//
    //================================= Initialization methods ==================================//
    //===========================================================================================//

    /**
     * Private constructor to avoid class instantiation
     */
    private Session() {
        // Values live only in memory, so they are lost when the process ends.
        values = new HashMap<>();
    }

    //===========================================================================================//
    //======================================== Getters ==========================================//
    //===========================================================================================//

    /**
     * Return the unique instance of the class. Throws a RuntimeException if not initialize has
     * been called.
     */
    public static Session getInstance() {
        // initialize() must run exactly once before any call to this method.
        if (instance == null) {
            throw new RuntimeException("Call the initialize() method first!");
        }
        return instance;
    }

    //===========================================================================================//
    //=========================================== Public methods ================================//
    //===========================================================================================//

    /**
     * Initialize the singleton. If it's initialized again throws a RuntimeException.
     */
    public static void initialize() {
        if (instance != null) {
            throw new RuntimeException("This singleton has already be initialized!");
        }

        instance = new Session();
    }

    /**
     * Returns defaultValue when the key is absent or holds null. Throws if the key holds a
     * non-Integer value.
     */
    public Integer getInt(String key, Integer defaultValue) {
        Object result = values.get(key);

        if (result != null) {
            checkType(Integer.class, result);
            defaultValue = (Integer) result;
        }
        return defaultValue;
    }

    /**
     * Storing null makes getInt return the default and makes removeInt skip the key.
     */
    public void putInt(String key, Integer value) {
        values.put(key, value);
    }

    /**
     * A key holding a non-Integer value throws rather than being removed. An absent key is
     * ignored.
     */
    public void removeInt(String key) {
        Object result = values.get(key);

        if (result != null) {
            checkType(Integer.class, result);
            values.remove(key);
        }
    }


    //===========================================================================================//
    //======================================== Private methods ==================================//
    //===========================================================================================//

    /**
     * Checks if result match the expected type. If not, throws a RuntimeException
     */
    private void checkType(Class type, Object result) {
        // The classes must match exactly, so a subclass of type would fail this check.
        if (!result.getClass().equals(type)) {
            throw new RuntimeException("You are looking for a " + type + " but found " + result.getClass()
                    + " instead. Please check if you save the right data or pass the right key.");
        }
    }

}
