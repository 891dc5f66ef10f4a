/**
 *  Classe responsabile per il caricamento ritardato dei dati
 *  del gioco.
 */
public final class DeferredLoader extends Thread {
  
  /**
   * Set by the constructor before start(); run() calls enterStage and resetGame on it.
   */
  private GameCanvas owner;
  
  /*
   *  Indice di caricamento ed eventuale comando da eseguire al
   *  termine del caricamento.
   */
  int index             = -1;
  /**
   * A code of -1 means no command, so run() skips handleCommand and resetGame.
   */
  int code              = -1;
  
  /*
   *  Livello di progressione.
   */
  int progress          = 0;
  
  /**
   *  Avvia il caricamento
   */
  public DeferredLoader(GameCanvas owner, int index, int code) {
    // cambia lo stato della schermata
    GameCanvas.setScreen(9);
    // registra questo caricamento come dialogo corrente
    GameCanvas.currentDialog = this;
    // passa il codice
    this.owner = owner;
    // Assign these before start() below, because run() reads them on the new thread.
    this.index = index;
    this.code = code;
    // avvia il thread
    start();
  }
  
  /**
   *  Esegue il caricamento
   */
  public final void run() {
    // sincronizza l'esecuzione
    synchronized (this) {
      // carica lo stage specificato
      owner.enterStage(index);
      // punto conclusivo
      progress = 100;
      // pausa di mezzo secondo
      try { Thread.sleep(500); } catch (Exception e) { }
      // chiudi il dialogo di caricamento
      GameCanvas.currentDialog = null;
      // se esiste un comando
      if (code != -1) {
        // esegui il comando
        HG.handleCommand(code);
        // esegui la pulitura del redraw
        owner.resetGame();
      }
    }
  }

}
