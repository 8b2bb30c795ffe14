/*
 * Routes each action event from the font editor's buttons and menu items to an operation on one
 * shared EditorContext. The listener compares the event source against the component fields of
 * that context in a fixed order. On the first match it calls either an instance method of the
 * context or a static EditorContext helper that takes the context as its argument. Every tool
 * branch first sets the state's pending flag to false and then switches the tool. Rotation is
 * handled by the outer else branch, after the remaining sources have been tested in a nested
 * chain.
 */
package velsato.tools.FontEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Holds only the editor reference, so one dispatcher can be registered as the listener on many
 * components of the same editor.
 */
public final class ActionDispatcher implements ActionListener {
   public final EditorContext editor;

   public ActionDispatcher(EditorContext editor) {
      this.editor = editor;
   }

   public final void actionPerformed(ActionEvent event) {
      Object source;
      // The source is read once and compared with == against the stored component references, so
      // only the exact instance held by the editor matches, and the first matching branch wins.
      if((source = event.getSource()) == this.editor.saveButton) {
         this.editor.save();
      } else if(source == this.editor.newButton) {
         EditorContext.createNew(this.editor);
      } else if(source == this.editor.openButton) {
         EditorContext.openFile(this.editor);
      } else if(source == this.editor.undoButton) {
         this.editor.undo();
      } else if(source == this.editor.redoButton) {
         this.editor.redo();
      } else if(source == this.editor.cutButton) {
         this.editor.cut();
      } else if(source == this.editor.copyButton) {
         this.editor.copy();
      } else if(source == this.editor.pasteButton) {
         this.editor.paste();
      } else if(source == this.editor.deleteButton) {
         // Delete has no dedicated method and goes through the general operation runner with both
         // extra arguments null.
         EditorContext.runOperation(this.editor, null, null);
      } else if(source == this.editor.selectAllButton) {
         this.editor.selectAll();
      } else if(source == this.editor.zoomInButton) {
         this.editor.zoomIn();
      } else if(source == this.editor.zoomOutButton) {
         this.editor.zoomOut();
      } else if(source == this.editor.fitButton) {
         this.editor.fit();
      } else if(source == this.editor.actualSizeButton) {
         this.editor.actualSize();
      } else if(source == this.editor.refreshButton) {
         this.editor.refresh();
      } else if(source == this.editor.gridOnButton || source == this.editor.gridOnMenuItem) {
         this.editor.setGridVisible(true);
      } else if(source == this.editor.gridOffButton || source == this.editor.gridOffMenuItem) {
         this.editor.setGridVisible(false);
      } else if(source == this.editor.snapButton || source == this.editor.snapMenuItem) {
         EditorContext.toggleSnap(this.editor);
      } else if(source == this.editor.rulerButton) {
         EditorContext.toggleRuler(this.editor);
      } else if(source != this.editor.rotateButton && source != this.editor.rotateMenuItem) {
         if(source == this.editor.flipHorizontalButton) {
            this.editor.flipHorizontal();
         } else if(source == this.editor.flipVerticalButton) {
            this.editor.flipVertical();
         } else if(source == this.editor.mirrorButton) {
            EditorContext.toggleMirror(this.editor);
         } else if(source == this.editor.selectToolButton) {
            // In every tool branch, pending is cleared on the state object before the tool is
            // selected.
            EditorContext.getState(this.editor).pending = false;
            this.editor.selectTool();
         } else if(source == this.editor.moveToolButton) {
            EditorContext.getState(this.editor).pending = false;
            this.editor.moveTool();
         } else if(source == this.editor.drawToolButton) {
            EditorContext.getState(this.editor).pending = false;
            this.editor.drawTool();
         } else if(source == this.editor.textToolButton) {
            EditorContext.getState(this.editor).pending = false;
            EditorContext.textTool(this.editor);
         } else if(source == this.editor.lineToolButton) {
            EditorContext.getState(this.editor).pending = false;
            EditorContext.lineTool(this.editor);
         } else if(source == this.editor.rectToolButton) {
            EditorContext.getState(this.editor).pending = false;
            EditorContext.rectTool(this.editor);
         } else if(source == this.editor.repaintButton) {
            // The repaint branch only asks the canvas to redraw and changes no editor state.
            EditorContext.getCanvas(this.editor).repaint();
         } else if(source == this.editor.resetButton) {
            EditorContext.reset(this.editor);
         } else if(source == this.editor.pageButton) {
            EditorContext.togglePage(this.editor);
         } else if(source == this.editor.brush1Button) {
            // The brush and eraser buttons map to modes 0 to 3. A source that matches no component is
            // ignored.
            EditorContext.setMode(this.editor, 0);
         } else if(source == this.editor.brush2Button) {
            EditorContext.setMode(this.editor, 1);
         } else if(source == this.editor.brush3Button) {
            EditorContext.setMode(this.editor, 2);
         } else if(source == this.editor.eraserButton) {
            EditorContext.setMode(this.editor, 3);
         }

      } else {
         EditorContext.rotate(this.editor);
      }
   }
}
