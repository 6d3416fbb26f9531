/*
 * Runs a dialog-driven vocal range test: measure the upper bound, then the lower one, then report
 * the result to the `DVRModuleListener`. `start` shows instruction dialogs, and each measurement
 * goes through `start(boolean)`. That method fires recording, blocks on the panel monitor until
 * notified, then `stop` moves on to phase two (upper) or phase three (lower). Each retry calls
 * `start` again from inside the current call chain rather than returning. Meanwhile pitch points
 * arrive on another thread through `DVRSPLUpdated` and are thinned to the panel's time resolution.
 * `init` must run before `start` or `shutdown`, since both use `model` and `facade`.
 */
package com.cyveria.singsong.cat.vocalrange;

import com.cyveria.singsong.cat.VocalRange;
import com.cyveria.websingingtutor.dataobject.SPLPoint;
import com.cyveria.websingingtutor.extend.SingSongExtension;
import com.cyveria.websingingtutor.lib.SSEvents;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.DVRPointsListener;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collections;
import java.util.ResourceBundle;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Класс определения диапазона голоса
 *
 */
public class VocalRangeProcessController implements SingSongExtension, DVRPointsListener
{
	private final static Log log = LogFactory.getLog(VocalRangeProcessController.class);
	
	/**
	 * All dialog texts and titles come from this bundle by key.
	 */
	private static ResourceBundle messages = ResourceBundle.getBundle("com/cyveria/singsong/cat/vocalrange/messages");
	
	private DVRModuleListener parent;
	
	//панель с графиком
	private GraphVocalRange vocalRangePanel;
	
	private SSFacade facade;
	private SSModel model;

	//текущий интервал времени при котором нужно рисовать,
	//если точки записываются быстрее, то ненужные отбрасываются
	private double currentTimeResolution;
	
	
	/*
	 * время следующей точки на графике которую нужно отрисовать.
	 * при нем будет рисоваться точка на графике, если же точки
	 * записываются быстрее, чем частота опроса панели, то ненужные
	 * точки будут отбрасываться и следующей значимой точкой для рисования
	 * будет такая в которой время больше xCurrentTime(vocalRangePanel)+currentTimeResolution
	 */
	private double nextPointTimeToPaintOnGraphView;
	SortedMap<Double, SPLPoint> points
			= Collections.synchronizedSortedMap(new TreeMap<Double, SPLPoint>());
	
	/**
	 * The panel is created here, so `getVRPanel` returns a usable panel even before `init`.
	 */
	public VocalRangeProcessController(DVRModuleListener parent)
	{
		this.parent = parent;

		vocalRangePanel = new GraphVocalRange();

		//событие ресайзинга панели - нужно пересчитать интервал
		//времени через который добавлять точки на графике
		vocalRangePanel.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				// The new resolution is read from the panel first and only stored under the lock
				// that `DVRSPLUpdated` also uses.
				double resolution = vocalRangePanel.getCurrentTimeResolution();
				synchronized (VocalRangeProcessController.this) {
					currentTimeResolution = resolution;
				}
			}			
		});
	}
	
	
	@Override
	public void disposeSS() {
		log.info("DisposeSS CATVolumeDialog");
		// The cast picks the `DVRPointsListener` overload of `removeListener`, matching the
		// registration in `init`.
		model.removeListener((DVRPointsListener)this);
		model = null;
		facade = null;		
	}

	@Override
	public void init(SSModel model, SSFacade facade) {
		this.model = model;
		this.facade = facade;	
		
		this.model.addListener((DVRPointsListener)this);
	}

	/**
	 * Entry point; it needs `init` to have set `facade`, because every path that goes on to
	 * recording calls `facade.fireStartRecordDVR`.
	 */
	public void start()
	{		
		runProcessorPhaseOne();
	}	
	
	/**
	 * Phase1: Определение верхней границы
	 */
	private void runProcessorPhaseOne()
	{
		JOptionPane.showMessageDialog(vocalRangePanel,
				messages.getString("VocalRangeProcessController.0"),
				messages.getString("VocalRangeProcessController.1"), 
				JOptionPane.INFORMATION_MESSAGE);

		//после логической проверки - рисуем диапазон инфо
		vocalRangePanel.setDrawRangeInfo(true);

		//первая проверка
		int ans1 = JOptionPane.showConfirmDialog(vocalRangePanel,
				messages.getString("VocalRangeProcessController.2"),
				messages.getString("VocalRangeProcessController.3"), 
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.INFORMATION_MESSAGE);
		// On cancel the parent is told and no recording is started.
		if (ans1 == JOptionPane.CANCEL_OPTION){
			parent.dvrProcessCanceled();
			return;
		}
		vocalRangePanel.setDrawRangeInfo(false);

		int ans2 = JOptionPane.showConfirmDialog(vocalRangePanel,
				messages.getString("VocalRangeProcessController.4"),
				messages.getString("VocalRangeProcessController.5"), 
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.INFORMATION_MESSAGE);
		if (ans2 == JOptionPane.CANCEL_OPTION){
			parent.dvrProcessCanceled();
			return;
		}
		int ans3 = JOptionPane.showConfirmDialog(vocalRangePanel,
				messages.getString("VocalRangeProcessController.6"),
				messages.getString("VocalRangeProcessController.7"), 
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.INFORMATION_MESSAGE);
		if (ans3 == JOptionPane.CANCEL_OPTION){
			parent.dvrProcessCanceled();
			return;
		}
		int ans4 = JOptionPane.showConfirmDialog(vocalRangePanel,
				messages.getString("VocalRangeProcessController.8"),
				messages.getString("VocalRangeProcessController.9"), 
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.INFORMATION_MESSAGE);
		if (ans4 == JOptionPane.CANCEL_OPTION){
			parent.dvrProcessCanceled();
			return;
		}

		start(true);
	}
	
	/**
	 * Shared measurement step: the flag selects the upper (true) or lower (false) mode on the
	 * panel and is passed unchanged to `stop`.
	 */
	private void start(boolean upMode) {
		
		if (upMode){
			vocalRangePanel.setWorkMode(true);
		}
		else{
			vocalRangePanel.setWorkMode(false);
		}		

		synchronized (this) {
			// Reset so that the first incoming point of this recording is always painted.
			nextPointTimeToPaintOnGraphView = 0;
		}
		
		facade.fireStartRecordDVR();
		
		// Blocks this thread until some code calls notify on the panel; an interrupt is swallowed
		// and the method goes on to `stop` as if the recording ended.
		synchronized(vocalRangePanel)	{
			try {
				vocalRangePanel.wait();
			} catch (InterruptedException ex) {}
		}
		
		if (upMode){
			stop(true);
		} else {
			stop(false);
		}		
	}
	
	private void stop(boolean upMode)
	{
		// Recording is stopped before the next dialogs, so no points are added while the user
		// answers.
		facade.fireStop();
		
		if (upMode){
			runProcessorPhaseTwo();
		} else {
			runProcessorPhaseThree();
		}
	}
	
	

	/**
	 * Phase2b: Определение нижней границы
	 */
	private void runProcessorPhaseTwo()
	{
		// A maximum of 0 means no usable upper bound was measured, so the user may cancel or
		// record again.
		if (vocalRangePanel.getRangeMax() == 0)
		{
			int ans6 = JOptionPane.showConfirmDialog(vocalRangePanel,
					messages.getString("VocalRangeProcessController.10"),
					messages.getString("VocalRangeProcessController.1"), 
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
			if (ans6 == JOptionPane.CANCEL_OPTION){
				parent.dvrProcessCanceled();
				return;						
			} else {
				//вычисленный диапазон слишком мал, попробовать еще раз
				start(true);
			}
		}
		//диапазон вычислен удачно. перейти к определению нижней границы
		else
		{
			//Верхняя граница диапазона :
			Object[] options = {messages.getString("VocalRangeProcessController.12"),
					messages.getString("VocalRangeProcessController.13"),
					messages.getString("VocalRangeProcessController.14")};
			// The result is the chosen button index; `JOptionPane.CANCEL_OPTION` equals 2, so the
			// third option counts as cancel and index 1 as "no".
			int ans5 = JOptionPane.showOptionDialog(
					vocalRangePanel,
					messages.getString("VocalRangeProcessController.15")+" "+
					vocalRangePanel.getMaxNoteRange()+" "+
					messages.getString("VocalRangeProcessController.16"),
					messages.getString("VocalRangeProcessController.17"),
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.INFORMATION_MESSAGE,
					null,
					options,
					options[0]
			);
			
			//cancel
			if (ans5 == JOptionPane.CANCEL_OPTION){ 
				vocalRangePanel.reset(true);
				parent.dvrProcessCanceled();
				return;
			}
			//no
			else if (ans5 == 1)
			{
				// Clears the upper-mode data (the same flag used by `start(true)`) before offering
				// a new upper measurement.
				vocalRangePanel.reset(true);
				//Попытка вычислить заново
				int ans4 = JOptionPane.showConfirmDialog(vocalRangePanel,
					messages.getString("VocalRangeProcessController.18"),
					messages.getString("VocalRangeProcessController.19"), 
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
				if (ans4 == JOptionPane.CANCEL_OPTION)	{
					parent.dvrProcessCanceled();
					return;
				} else {
					start(true);
				}
			}
			//yes
			else
			{
				//Подтверждение попыток определения нижней границы
				int ans6 = JOptionPane.showConfirmDialog(vocalRangePanel,
						messages.getString("VocalRangeProcessController.20"),
						messages.getString("VocalRangeProcessController.21"), 
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.INFORMATION_MESSAGE);
				if (ans6 == JOptionPane.CANCEL_OPTION){
					vocalRangePanel.reset(true);
					parent.dvrProcessCanceled();
					return;
				} else {
					// The upper bound is accepted, so the lower-bound recording starts.
					start(false);
				}
			}
		}
	}
	
	
	/**
	 * Phase3b: Нижняя граница диапазона
	 */
	private void runProcessorPhaseThree()
	{
		// A minimum still equal to 10000 is treated like a failed lower measurement and offers a
		// retry of the lower phase only.
		if (vocalRangePanel.getRangeMin() == 10000){
			int ans6 = JOptionPane.showConfirmDialog(vocalRangePanel,
					messages.getString("VocalRangeProcessController.22"),
					"", 
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
			if (ans6 == JOptionPane.CANCEL_OPTION){
				vocalRangePanel.reset(true);
				vocalRangePanel.reset(false);
				parent.dvrProcessCanceled();	
			}
			else{
				start(false);
			}
		}
		else
		{
			//Нижняя граница диапазона
			Object[] options = {messages.getString("VocalRangeProcessController.12"),
			                    messages.getString("VocalRangeProcessController.13"),
			                    messages.getString("VocalRangeProcessController.14")};
			int ans7 = JOptionPane.showOptionDialog(
					vocalRangePanel,
					messages.getString("VocalRangeProcessController.27")+" "+
					vocalRangePanel.getMinNoteRange()+" "+
					messages.getString("VocalRangeProcessController.28"),
					messages.getString("VocalRangeProcessController.29"),
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.INFORMATION_MESSAGE,
					null,
					options,
					options[0]
			);
			//cancel
			if (ans7 == JOptionPane.CANCEL_OPTION)
			{			
				vocalRangePanel.reset(true);
				vocalRangePanel.reset(false);
				parent.dvrProcessCanceled();
				return;
			}
			//no
			else if (ans7 == 1)
			{			
				// Only the lower data is reset; the accepted upper bound is kept for the retry.
				vocalRangePanel.reset(false);
				//попытка!
				start(false);
			}
			//yes
			else
			{
				//Определяем диапазон голоса
				vocalRangePanel.drawMinMaxNotes(true);
				Object[] options2 = {messages.getString("VocalRangeProcessController.12"),
						                    messages.getString("VocalRangeProcessController.13"),
						                    messages.getString("VocalRangeProcessController.14")};
				// Final check of both bounds together: "no" clears everything and restarts from
				// the upper phase, "yes" reports the result.
				int ans8 = JOptionPane.showOptionDialog(
						vocalRangePanel,
						messages.getString("VocalRangeProcessController.33"),
						messages.getString("VocalRangeProcessController.34")+" "+
						vocalRangePanel.getMinNoteRange()+" "+
						messages.getString("VocalRangeProcessController.35")+" "+
						vocalRangePanel.getMaxNoteRange(),
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.INFORMATION_MESSAGE,
						null,
						options2,
						options2[0]
				);
				//cancel
				if (ans8 == JOptionPane.CANCEL_OPTION){
					vocalRangePanel.reset(true);
					vocalRangePanel.reset(false);
					vocalRangePanel.drawMinMaxNotes(false);
					parent.dvrProcessCanceled();
				}
				//no
				else if (ans8 == 1)
				{			
					vocalRangePanel.drawMinMaxNotes(false);
					vocalRangePanel.reset(true);
					vocalRangePanel.reset(false);
					//попытка!
					start(true);
				}
				//yes
				else
				{
					//рисуем стандартные диапазоны
					vocalRangePanel.drawStandartRanges(true);
					// Shows the standard range closest to the range measured on the panel.
					JOptionPane.showMessageDialog(vocalRangePanel,
							messages.getString("VocalRangeProcessController.36")+" "+
							VocalRange.getClosestStandardVR(
									vocalRangePanel.getDeterminedVR()
							)+" "+
							messages.getString("VocalRangeProcessController.37"),
							messages.getString("VocalRangeProcessController.38"), 
							JOptionPane.INFORMATION_MESSAGE);
					// The overlays and both measurements are cleared before `dvrProcessFinished`
					// is called; `getDeterminedVR` is read again after the resets, inside the call
					// to `dvrProcessFinished`.
					vocalRangePanel.drawMinMaxNotes(false);
					vocalRangePanel.drawStandartRanges(false);
					vocalRangePanel.reset(true);
					vocalRangePanel.reset(false);
					parent.dvrProcessFinished(vocalRangePanel.getDeterminedVR());					
				}
			}
		}	
	}
	
	public JPanel getVRPanel()
	{
		return vocalRangePanel;
	}


	@Override
	public void DVRSPLUpdated(SSModel model, SPLPoint[] newPoints) {
		//это событие, конечно, происходит не в потоке рисования, поэтому
		//порог и интервал читаются и меняются под синхронизацией.
		
		for(int i=0; i<newPoints.length; i++)
		{
			// Throttling example with resolution 0.05: points at 0.00, 0.01 and 0.06 paint 0.00
			// (next = 0.05), skip 0.01, then paint 0.06 (next = 0.10). The threshold moves by
			// fixed steps, not to the point's time, and a resolution of 0 paints every point.
			boolean paint;
			synchronized (this) {
				paint = newPoints[i].getTime() >= nextPointTimeToPaintOnGraphView;
				if (paint)
					nextPointTimeToPaintOnGraphView += currentTimeResolution;
			}
			if (paint)
			{
				// Painting happens outside the lock so the panel call does not hold up resolution
				// updates.
				vocalRangePanel.dataChanged(newPoints[i]);
			}
		}
	}
	
	public void shutdown()
	{
		//защитимся от случайного выхода при записи
		if ((SSEvents.State) model.getProperty(17) 
				== SSEvents.State.RECORDING_VR)
		{
			facade.fireStop();
		}
	}

}
