package mp.com.acceptortools.model;

/**
 * Holds one command string and returns it from toString, which gives null while no command is set.
 */
public class SpinnerModel {

    private String mCommand;

    public String getCommand() {
        return mCommand;
    }

    public void setCommand(String command) {
        mCommand = command;
    }

    @Override
    public String toString() {
        return mCommand;
    }
}
