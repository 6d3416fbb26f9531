/*
 * Builds the application's image-skinned Swing controls: buttons, scroll bars, scale sliders,
 * spinners, combo boxes and labels. Each getter takes an integer id constant and returns a new,
 * fully configured component, handing image paths to the CAT* component classes. It also holds the
 * shared fonts, and lets the lyrics font for each Shallowness level be read or replaced through
 * static fields in GConst, so a change is seen by every later reader. The factory is a singleton:
 * deleteInstance drops it, and the next getInstance call builds a fresh one.
 */
package com.cyveria.singsong.cat.component;

import com.cyveria.singsong.cat.CATConstants;
import com.cyveria.singsong.cat.CATEvents;
import com.cyveria.singsong.cat.VocalRange;
import com.cyveria.singsong.cat.component.spinnereditor.RythmSpinnerEditor;
import com.cyveria.singsong.cat.component.spinnereditor.TextSpinnerEditor;
import com.cyveria.singsong.cat.notesheetview.Shallowness;
import com.cyveria.singsong.cat.pitchview.GConst;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CATComponentFactory implements SwingConstants {

	private static final Log log = LogFactory.getLog(CATComponentFactory.class);
	/**
	 * Created eagerly at class load; it only becomes null again after deleteInstance, and
	 * getInstance then recreates it.
	 */
	private static CATComponentFactory ourInstance = new CATComponentFactory();

	/**
	 * F_STD is applied to every component these getters return and by setToDefault; F_LABEL is
	 * used only by getLabel.
	 */
	public static final Font F_STD   = new Font("Arial", Font.BOLD , 10);
	public static final Font F_INDEX = new Font("Arial", Font.BOLD ,  7);
	public static final Font F_LABEL = new Font("Arial", Font.ITALIC, 10);

	/**
	 * Ids are interpreted only by the getter of the matching kind, and values repeat across kinds
	 * (SB_MASTER and S_TIME_SIGNATURE are both 9), so an id has meaning only together with the
	 * getter it is passed to.
	 */
	public static final int B_CLEAR   = 0;
	public static final int B_REWIND  = 1;
	public static final int B_PLAY    = 2;
	public static final int B_STOP    = 3;
	public static final int B_RECORD  = 4;
	public static final int B_METRO   = 5;
	public static final int B_MELODY  = 6;
	public static final int B_TEMPO   = 7;
	public static final int B_ACCOMP  = 8;
	public static final int SB_MASTER = 9;
	public static final int SB_MELODY = 10;
	public static final int SB_ACCOMP = 11; 
	public static final int S_TIME_SIGNATURE   = 9;
	public static final int S_TEMPO   = 10;
	public static final int S_KEY     = 11;
	public static final int SB_HORZ_RESIZER    = 13;
	public static final int B_BEST_FIT = 15;
	public static final int B_VR_FIT = 16;
	public static final int SB_HORZ  = 12;
	public static final int SB_VERT_RESIZER    = 14;
	public static final int SB_VERT  = 17;
	public static final int CB_SINGING_SECTION = 18;
	public static final int CB_CURRENT_VOCAL_RANGE = 19;
	public static final int CB_SKILL_LEVEL = 20;
	public static final int CB_SING_MODE = 21;
	public static final int B_OPEN = 22;
	public static final int B_SAVE = 23;
	public static final int B_PIANO = 24;
	public static final int B_SHEET = 25;
	public static final int B_CTRL_PANEL = 26;
	public static final int B_HOME = 27;
	public static final int B_TEXT = 28;

	public static Font getTactFont(){
		return getTactFont(Shallowness.NORMAL);
	}

	/**
	 * Maps each Shallowness level to its GConst lyrics font; any other value, including null,
	 * falls through every branch and yields null.
	 */
	public static Font getTactFont(Shallowness s){
		Font result = null;
		if(s==Shallowness.NORMAL){
			result = GConst.SMV_LYRICS_FONT_NORM;
		}else if(s==Shallowness.SHALLOW){
			result =  GConst.SMV_LYRICS_FONT_NARROW;
		}else if(s==Shallowness.VERY_SHALLOW){
			result = GConst.SMV_LYRICS_FONT_VERYNARROW;
		}
		return result;
	}

	/**
	 * Assigns the static GConst field, so every later getTactFont call for that level returns the
	 * new font; a level with no branch changes nothing.
	 */
	public static void setTactFont(Shallowness s, Font font){
		if(s==Shallowness.NORMAL){
			GConst.SMV_LYRICS_FONT_NORM = font;
		}else if(s==Shallowness.SHALLOW){
			GConst.SMV_LYRICS_FONT_NARROW = font;
		}else if(s==Shallowness.VERY_SHALLOW){
			GConst.SMV_LYRICS_FONT_VERYNARROW = font;
		}
	}

	/**
	 * Rebuilds the singleton lazily only when deleteInstance has cleared it; otherwise it returns
	 * the instance made at class load.
	 */
	public static CATComponentFactory getInstance (){
		if (ourInstance==null){
			ourInstance = new CATComponentFactory();
		}
		return ourInstance;
	}

	public static void deleteInstance (){
		ourInstance = null;
	}

	private CATComponentFactory() {
        
	}

	/**
	 * Every call returns a new button, so two callers never share one instance; an id without a
	 * case here (B_TEMPO or any scroll, spinner or combo id) reaches default and throws.
	 */
	public CATButton getButton(int id){
		CATButton res;
		switch(id){
			case B_CLEAR : res = new CATButton(
					"sound_bar/clear.png",
					"sound_bar/clear_f.png",
					"sound_bar/clear_s.png"
				);
				break;
			case B_REWIND: res = new CATButton(
					"sound_bar/home.png",
					"sound_bar/home_f.png",
					"sound_bar/home_s.png"
				);
				break;
			case B_PLAY  : res = new CATButton(
					"sound_bar/play.png",
					"sound_bar/play_f.png",		//roll over
					"sound_bar/play_s.png",		//selected
					"sound_bar/play_f.png",
					"sound_bar/play_f.png",
					"sound_bar/play_s.png"
				);
				break;

			case B_STOP  : res = new CATButton(
					"sound_bar/stop.png",
					"sound_bar/stop_f.png",
					"sound_bar/stop_s.png"
				);
				break;
			case B_RECORD: res = new CATButton(
					"sound_bar/record.png",
					"sound_bar/record_f.png",		//roll over
					"sound_bar/record_s.png",		//selected
					"sound_bar/record_f.png",
					"sound_bar/record_f.png",
					"sound_bar/record_s.png"
				);
				break;
			// Unlike play and record, these toggles pass the _d/_s images as the first trio and
			// the plain or "no" images as the second trio.
			case B_METRO: res = new CATButton(
					"sound_bar/metro_d.png",
					"sound_bar/metro_s.png",
					"sound_bar/metro_s.png",
					"sound_bar/metro.png",
					"sound_bar/metro_f.png",
					"sound_bar/metro_f.png"
			);
				break;
			case B_MELODY: res = new CATButton(
					"sound_bar/audible_d.png",
					"sound_bar/audible_s.png",
					"sound_bar/audible_s.png",
					"sound_bar/noaudible.png",
					"sound_bar/noaudible_f.png",
					"sound_bar/noaudible_f.png"
			);
				break;

			case B_ACCOMP:res = new CATButton(
					"sound_bar/accomp_d.png",
					"sound_bar/accomp_s.png",
					"sound_bar/accomp_s.png",
					"sound_bar/noaccomp.png",
					"sound_bar/noaccomp_f.png",
					"sound_bar/noaccomp_f.png"
			);
				break;
			case B_BEST_FIT: res = new CATButton(
					"bestfit.png",
					"bestfit_f.png",           	//roll over
					"bestfit_s.png"    			  //selected
			);
				break;

			case B_VR_FIT: res = new CATButton(
					"vrfit.png",
					"vrfit_f.png",           	//roll over
					"vrfit_s.png"	 				 //selected
			);
				break;

			case B_OPEN: res = new CATButton(
					"main_bar/open.png",
					"main_bar/open_f.png",           	//roll over
					"main_bar/open_s.png" 				  //selected
			);
				break;

			case B_SAVE: res = new CATButton(
					"main_bar/save.png",
					"main_bar/save_f.png",           	//roll over
					"main_bar/save_s.png"
			);
				break;

			case B_PIANO: res = new CATButton(
					"main_bar/piano.png",
					"main_bar/piano_f.png",           	//roll over
					"main_bar/piano_s.png"				 //selected
			);
				break;

			case B_SHEET: res = new CATButton(
					"main_bar/sheet.png",
					"main_bar/sheet_f.png",           	//roll over
					"main_bar/sheet_s.png",				 //selected
					"main_bar/graphic.png",
                    "main_bar/graphic_f.png",
                    "main_bar/graphic_s.png"
			);
				break;

		  case B_CTRL_PANEL: res = new CATButton(
					"main_bar/ctrl_panel.png",
					"main_bar/ctrl_panel_f.png",           	//roll over
					"main_bar/ctrl_panel_s.png"				 //selected
			);
				break;
			case B_HOME : res = new CATButton(
					"main_bar/home.png",
					"main_bar/home_f.png",           	//roll over
					"main_bar/home_s.png" 				  //selected
			);
				break;

			// Rollover image is passed as null, and the disabled look is set as a separate icon
			// loaded through ImageFactory.
			case B_TEXT : res = new CATButton(
					"my/textButton.png",
					null,
					"my/textButton_s.png"
			);
                res.setDisabledIcon(ImageFactory.getInstance().getIcon("my/textButton_d.png"));
				break;

			default:
				throw new RuntimeException("Incorrect component id=" + id);
		}
		// Placed after the switch so every successful branch gets the font; the default branch
		// throws before reaching this line.
		res.setFont(F_STD);
		return res;
	}

	/**
	 * The three volume ids share one look; SB_HORZ and SB_VERT get image arrow buttons, and any
	 * other id throws.
	 */
	public JScrollBar getScrollBar(int id){
		JScrollBar res;
		switch(id){
			case SB_MASTER:
			case SB_MELODY:
			case SB_ACCOMP:
				// With null buttons, CATScrollBar substitutes zero-size placeholder buttons that
				// are never added, so the track fills the whole bar.
				res = new CATScrollBar("QuickSing/volumeslider.png",//slider imageName,
										"my/slider_background.png",//backGroundImageName,
										null, //incrButton,
										null, //decremButton,
										CATScrollBar.HORIZONTAL/*JScrollBar orientation*/
										);
				// Preferred and minimum sizes are both set to 80x10, so a layout manager will not
				// shrink the slider below that.
				res.setPreferredSize(new Dimension(80, 10));
				res.setMinimumSize(new Dimension(80, 10));
				break;

			case SB_HORZ:
				// The right-arrow button is passed as the incrementing button and the left-arrow
				// button as the decrementing one.
				JButton rScroll = new CATButton("r_scroll.png", "r_scroll_f.png", "r_scroll_s.png");//incramenting button
				JButton lScroll = new CATButton("l_scroll.png", "l_scroll_f.png", "l_scroll_s.png");//decremanting button
				res = new CATScrollBar("h_scrollbtn.png", //slider imageName,
										"h_scrollbar.png", //background imageName,
										rScroll, //incramenting button
										lScroll,//decremanting buttons (as above)
										CATScrollBar.HORIZONTAL/*JScrollBar orientation*/
									);
				break;
			case SB_VERT:
				// Down increments and up decrements, matching a vertical JScrollBar, whose value
				// grows downward.
				JButton dScroll = new CATButton("d_scroll.png", "d_scroll_f.png", "d_scroll_s.png");
				JButton uScroll = new CATButton("u_scroll.png", "u_scroll_f.png", "u_scroll_s.png");
				res = new CATScrollBar("v_scrollbtn.png",	//slider imageName,
										"v_scrollbar.png",	//back imageName, 
										dScroll,			//incramenting button
										uScroll,			//decremanting buttons (as above)
										CATScrollBar.VERTICAL/*JScrollBar orientation*/
										);
				break;
			
			default:
				throw new RuntimeException("Incorrect component id=" + id);
		}
		res.setFont(F_STD);
		return res;
	}

	/**
	 * Only the two resizer ids build a slider; there is no default branch, so any other id returns
	 * null rather than throwing.
	 */
	public CATScaleSlider getScaleSlider(int id){
		CATScaleSlider res = null;
		JButton plus;
		JButton minus;
		switch(id){
			case SB_HORZ_RESIZER: 
								plus  = new CATButton("plus.png",   "plus_f.png",  "plus_s.png");
								minus = new CATButton("minus.png", "minus_f.png", "minus_s.png");
								res = new CATScaleSlider(CATScrollBar.HORIZONTAL, //orientation
												plus,
												minus,
												"h_zoom_slid.png", //thumb image URL
												"my/horz_sizer_bg.png");
								res.setPreferredSize(new Dimension(100, 20));
				break;
			case SB_VERT_RESIZER:
								plus  = new CATButton("plus.png", "plus_f.png",  "plus_s.png");
								minus = new CATButton("minus.png", "minus_f.png", "minus_s.png");
								// Arguments are swapped relative to the horizontal case:
								// CATScaleSlider puts its plus argument SOUTH and its minus
								// argument NORTH, so the plus image ends up on top, and its action
								// raises the value, which moves a vertical slider's thumb up.
								res = new CATScaleSlider(CATScrollBar.VERTICAL, //orientation
												minus,
												plus,
												"v_zoom_slid.png", //thumb image URL
												"my/vert_sizer_bg.png");
								res.setPreferredSize(new Dimension(20, 100));
				break;

		}
		return res;
	}


    /**
     * Each case builds its own buttons, editor and model, so spinners never share state; unknown
     * ids throw.
     */
    public JSpinner getSpinner(int id) {
        JSpinner res;
        switch (id) {
            case S_TIME_SIGNATURE: {
                JButton upBtn = new CATButton("time_up1.png", "time_up_f.png", "time_up_s.png");
                JButton downBtn = new CATButton("time_dwn.png", "time_dwn_f.png", "time_dwn3_s.png");
                JComponent editor = new RythmSpinnerEditor("time_disp.png");
                // Time signature ranges from 1 to 4 in steps of 1 and starts at 3;
                // SpinnerNumberModel returns null past a bound, so the value stops at 1 or 4
                // instead of wrapping.
                SpinnerModel model = new SpinnerNumberModel(3,//initial value
                        1,//min
                        4,//max
                        1);//step size
                res = new CATSpinner(upBtn, downBtn, editor, model);
            }
            break;
            case S_TEMPO: {
                JButton upBtn = new CATButton("temp_up.png", "temp_up_f.png", "temp_up_s.png");
                JButton downBtn = new CATButton("temp_dwn.png", "temp_dwn_f.png", "temp_dwn_s.png");
                JComponent editor = new TextSpinnerEditor("temp_disp.png");
                // Tempo runs from 40 to 240 in steps of 2 and starts at 50; like the time
                // signature, it stops at its bounds.
                SpinnerNumberModel model = new SpinnerNumberModel(50, 40, 240, 2);
                res = new CATSpinner(upBtn, downBtn, editor, model);
            }
            break;
            case S_KEY: {
                JButton upBtn = new CATButton("keyup.png", "keyup_f.png", "keyup_s.png");
                JButton downBtn = new CATButton("keydwn.png", "keydwn_f.png", "keydwn_s.png");
                JComponent editor = new TextSpinnerEditor("keydisp.png");
                // The key spinner wraps from the last note to the first and back. setValue("C")
                // needs "C" to be an element of CATConstants.notes, or SpinnerListModel throws
                // IllegalArgumentException.
                SpinnerListModel model = new CyclicListSppinerModel(CATConstants.notes);
                model.setValue("C");
                res = new CATSpinner(upBtn, downBtn, editor, model);
            }
            break;

            default:
                throw new RuntimeException("Incorrect component id=" + id);
        }
        res.setFont(F_STD);
        return res;
    }

	/**
	 * Vocal range and skill level are filled with their enum items here; singing section and sing
	 * mode come back with no items added by this method.
	 */
	public JComboBox getComboBox(int id){
		CATComboBox res = null;
		switch (id){
			case CB_SINGING_SECTION:
				res = new CATComboBox(
					"main_bar/singselect.png",
					"main_bar/singselect_s.png",
					new String[]{"",""}
				);
                // Only the singing-section box gets an explicit title width, 64.
                res.setTitleWidth(64);
				break;
			case CB_CURRENT_VOCAL_RANGE:
				res = new CATComboBox(
					"main_bar/vocal.png",
					"main_bar/vocal_s.png",
					new String[]{"",""}
				);
				res.addItem(VocalRange.SOPRANO);
				res.addItem(VocalRange.ALTO);
				res.addItem(VocalRange.TENOR);
				res.addItem(VocalRange.BARITONE);
				res.addItem(VocalRange.BASS);
				break;
			case CB_SKILL_LEVEL:
				res = new CATComboBox(
					"main_bar/skill.png",
					"main_bar/skill_s.png",
					new String[]{"",""}
				);
				res.addItem(CATEvents.SkillLevel.BEGINNER);
				res.addItem(CATEvents.SkillLevel.INTERMEDIATE);
				res.addItem(CATEvents.SkillLevel.ADVANCED);
				break;
			case CB_SING_MODE:
				res = new CATComboBox(
					"main_bar/singing.png",
					"main_bar/singing_s.png",
					new String[]{"",""}
				);
				break;
			default:
				throw new RuntimeException("Incorrect component id=" + id);

		}
		res.setFont(F_STD);
		return res;
	}

	/**
	 * Labels are not cached; each call returns a new centered JLabel in the italic label font.
	 */
	public JLabel getLabel(String text){
		JLabel label = new JLabel(text, JLabel.CENTER);
		label.setFont(F_LABEL);
		return label;
	}



	public Border getDebugBorder ()
	{
		return null;
	}


	public Font getFont(int id){
		switch (id){
			default:
				throw new RuntimeException("Incorrect font id=" + id);
		}
	}


	/**
	 * Both settings stay on g2 until the caller changes them, so call this before drawing text
	 * that should match the components' font.
	 */
	public static  void setToDefault(Graphics2D g2){
		g2.setFont(F_STD);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
	}

}
