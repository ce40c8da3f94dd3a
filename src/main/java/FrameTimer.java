// temporizador de frames basado en System.currentTimeMillis
public final class FrameTimer {
    
    private long startTime;
    
    public final void markStart() {
        startTime = System.currentTimeMillis();
    }
    
    public final int elapsedMillis(){
        return (int)(System.currentTimeMillis()-startTime);
    }
    
    /**
     * Sleeps only for what is left of targetMs since markStart, e.g. target 30 with 12 ms elapsed
     * sleeps 18 ms; frames already past the target return at once.
     */
    public final void waitRemaining(final long targetMs) {
        final long remaining=targetMs-elapsedMillis();
        if(remaining>0){
            try{
                Thread.sleep(remaining);
            }
            catch(final Exception e){}
        }
    }
    
}
