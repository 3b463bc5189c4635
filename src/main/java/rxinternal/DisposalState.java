package rxinternal;

/**
 * DISPOSED marks a handle slot that was disposed.
 */
public enum DisposalState {
    DISPOSED
}
