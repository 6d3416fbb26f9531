/*
 * Lays out the main screen in a grid: the north panel across the top, image strips at both sides,
 * a central component, a song position slider, and the south panel across the bottom. The slider
 * and the song's current time follow each other both ways. User moves set the model's time as a
 * percentage of property 2, and time updates move the slider on the Swing thread, with updateLock
 * keeping that move from being written back. Protocol events decide when the slider can be
 * dragged. initSSExtensions registers both sub-panels and this panel with the facade, whose init
 * call hooks up the listeners.
 */
package com.cyveria.tir5.mainscreen;

import com.cyveria.tir5.guicontrols.ImagePanel;
import com.cyveria.tir5.mainscreen.northpanel.NorthPanel;
import com.cyveria.tir5.mainscreen.southpanel.SouthPanel;
import com.cyveria.tir5.protocol.ProtocolEnforcement;
import com.cyveria.tir5.protocol.ProtocolEvent;
import com.cyveria.tir5.protocol.ProtocolEventListener;
import com.cyveria.websingingtutor.extend.SingSongExtension;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.SongCurrentTimeListener;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ScreenPanel extends JPanel implements SingSongExtension, ProtocolEventListener, SongCurrentTimeListener {
	private static final Log log = LogFactory.getLog(ScreenPanel.class);
	
	private NorthPanel northPanel;
	private SouthPanel southPanel;
	private TIR5Facade facade;
	private JSlider songSlider = new JSlider(JSlider.HORIZONTAL);
	/**
	 * Raised while code moves the slider, so the change listener does not seek the song back to
	 * the same spot.
	 */
	private volatile boolean updateLock = false;
	private SSModel ssmodel;
	
	public ScreenPanel(TIR5Facade facade)
	{
		this.northPanel=new NorthPanel(facade);
		// A null facade is tolerated: the north panel is then not initialized and no protocol
		// listener is added.
		if(facade != null){
			northPanel.init(facade.getModel());
		}
		this.southPanel=new SouthPanel(facade);
		
		JPanel westPanel=new ImagePanel("/westpanel/background.png");
		JPanel eastPanel=new ImagePanel("/eastpanel/background.png");
		setLayout(new GridBagLayout());
		GridBagConstraints constr=new GridBagConstraints();
		constr.gridx=0;constr.gridy=0;constr.gridwidth=3;
		constr.fill=GridBagConstraints.HORIZONTAL;
		constr.weightx=1;constr.weighty=0;
		add(northPanel, constr);
		
		// The side strips span rows 1 to 5 and stretch only vertically, leaving column 1 between
		// them for the central component and the slider.
		constr=new GridBagConstraints(0, 1, 1, 5, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0,0,0,0),0,0);
		constr.fill=GridBagConstraints.VERTICAL;
		add(westPanel, constr);
		constr=new GridBagConstraints(2, 1, 1, 5, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0,0,0,0),0,0);
		constr.fill=GridBagConstraints.VERTICAL;
		add(eastPanel, constr);
		
		// Reuses the east strip's constraints object, so anchor and insets carry over. add copies
		// constraints, so changing them here does not move the strip.
		constr.gridx=1;constr.gridy=2;constr.gridwidth=1;constr.gridheight=1;
		constr.fill=GridBagConstraints.HORIZONTAL;
		constr.weightx=1;constr.weighty=0;
		add(songSlider, constr);
		songSlider.setValue(0);
		
		constr.gridx=0;constr.gridy=6;constr.gridwidth=3;
		constr.fill=GridBagConstraints.HORIZONTAL;
		constr.weightx=1;constr.weighty=0;
		add(southPanel, constr);
		
		// Taken before any central component is added, so that component is not counted in the
		// minimum size.
		setMinimumSize(getPreferredSize());
		
		//disable song slider change at start
		songSlider.setEnabled(false);
		
		if (facade != null)
			facade.getProtocolEnforcement().addProtocolListener(this);
	}

	public void setCentralComponent(Component centralComponent)
	{
		// Revalidates only a panel that was already laid out; before that, the first layout picks
		// up the new component.
		boolean wasValid=isValid();
		add(centralComponent, new GridBagConstraints(1, 1, 1, 1, 2, 2, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
		if(wasValid)
			revalidate();
	}
	
	public void initSSExtensions(SSFacade facade) {
		facade.registerExtension(southPanel);
		facade.registerExtension(northPanel);
		facade.registerExtension(this);
	}

	@Override
	public void init(SSModel model, SSFacade facade) {
		this.ssmodel=model;
		model.addListener(this);
		songSlider.addChangeListener(new ChangeListener(){
			@Override
			public void stateChanged(ChangeEvent e) {
				if(!updateLock && ssmodel!=null)
				{
					// Maps slider 0–100 to song time, e.g. value 25 with a total of 200.0 seeks to
					// 50.0.
					ssmodel.setCurrentTime((Double) ssmodel.getProperty(2) * songSlider.getValue()/100.0);
				}
			}
		});
	}

	@Override
	public void currentTimeUpdated(double time) {
		final double t=time;
		// Time updates may arrive off the Swing thread, so the slider is moved on the event
		// thread.
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run()
			{
				// ssmodel is read once so a dispose after the check cannot null it mid-update;
				// after dispose, the update is dropped.
				SSModel model=ssmodel;
				if(model==null)
					return;
				updateLock=true;
				// Example: time 50.0 of a total of 200.0 gives value 25.
				songSlider.setValue((int)Math.round(
						t*100.0/((Double)model.getProperty(2))));
				updateLock=false;
			}
		});
	}

	@Override
	public void disposeSS() {
		// After this, slider moves do nothing, because the change listener checks ssmodel for
		// null.
		this.ssmodel.removeListener(this);
		this.ssmodel = null;
	}
	
	@Override
	public void handleProtocolEvent(ProtocolEvent e) {
		
		// Parameter 0 is the state and parameter 1 the mode. DEBUG is checked last, so it enables
		// the slider whatever the state.
		if(e.getEventType() == ProtocolEvent.ProtocolEventType.STATE_MODE_CHANGED)
		{
			if(e.getParameters()[0] == ProtocolEnforcement.ProtocolState.NO_SONGS_OPENED)
			{
				this.songSlider.setEnabled(false);
			}
			if(e.getParameters()[0] == ProtocolEnforcement.ProtocolState.STOPPED)
			{
				this.songSlider.setEnabled(true);
			}
			if(e.getParameters()[0] == ProtocolEnforcement.ProtocolState.PLAYING)
			{
				this.songSlider.setEnabled(false);
			}
			if(e.getParameters()[0] == ProtocolEnforcement.ProtocolState.RECORDING)
			{
				this.songSlider.setEnabled(false);
			}
			if(e.getParameters()[1] == ProtocolEnforcement.ProtocolMode.DEBUG)
			{
				this.songSlider.setEnabled(true);
			}
		}
		
		if(e.getEventType() == ProtocolEvent.ProtocolEventType.DISABLE_ALL)
		{
			this.songSlider.setEnabled(false);
		}
	}
}
