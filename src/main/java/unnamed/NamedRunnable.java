package unnamed;

/**
 * A task with a name, which it gives as its text in logs and thread dumps.
 */
public abstract class NamedRunnable implements Runnable {
    private final String name;

    protected NamedRunnable(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
