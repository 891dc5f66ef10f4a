import java.util.Vector;

/**
 *  Monitor degli eventi accodati. (gestione audio)
 */
public final class EventQueueThread extends Thread {
  
  /**
   *  Flag che indica che il monitor e' in esecuzione.
   */
  static boolean      running   = false;
  // flag di controllo
  private static boolean pending   = false;
  /**
   * True only between the end of one pass and the start of the next, mostly during the 100 ms
   * sleep.
   */
  private static boolean idle      = false;
  // contatore dei cicli
  private static int cycles    = 0;
  // vettore con la coda degli eventi
  private static Vector queue     = null;
  
  /**
   *  Accoda un nuovo evento.
   *  @param code codice dell'evento
   */
  public static void enqueue(int code) {
    // se non esiste la coda
    if (queue == null) {
      // inizializzala
      queue = new Vector(1, 1);
    }
    // se il monitor e' in idle
    if (idle) {
      // azzera il flag di attesa
      pending = false;
    }
    // accoda l'evento
    queue.addElement(new Integer(code));
  }
  
  /**
   *  Interrompe il brano indicato.
   *  @param index indice del brano
   */
  public static void stopTrack(int index) {
    // se l'indice e' valido
    if (index >= 0)
      // stoppalo
      HG.stopTrack(index);
  }
  
  /**
   *  Avvia il monitor.
   */
  public final void run() {
    // Loops forever, one pass about every 100 ms; events queued while sound is paused stay queued
    // until it resumes.
    while (true) {
      // Any exception is swallowed so the monitor keeps running; an event whose playback throws is
      // already removed and is lost.
      try {
        // incrementa il contatore dei cicli
        cycles++;
        // lo stato non e' in idle
        idle    = false;
        // Set on every pass; nothing here ever resets it to false.
        running = true;
        // valore iniziale
        int value = 0;
        // se la coda esiste
        if (queue != null) 
          // leggi la dimensione
          value = queue.size();
        // se esistono elementi
        if (value > 0) {
          // se non e' richiesta alcuna pausa
          if (!HG.soundPaused) {
            // per ogni valore
            for (int  k = 0; k < value; k++) {
              // estrai l'evento
              Integer event = (Integer) queue.elementAt(0);
              // elimina l'evento
              queue.removeElementAt(0);
              // eseguilo
              HG.queueTrack(event.intValue());
            }
          }
        }
        // se e' richiesta la pausa di tutte le tracce
        if (HG.soundPaused) {
          // metti in stand by
          HG.pauseTracks();
        }
        // lo stato torna in idle
        idle = true;
        // attendi leggermente
        Thread.sleep(100);
      } catch (Exception e) { }
    }
  }

}
