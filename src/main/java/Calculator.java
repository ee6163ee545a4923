/*
 * A touch-screen calculator MIDlet. The Calc canvas draws a one-row display above a grid of
 * buttons. Each pointer press either appends a digit or dot to the entry string inp, or runs the
 * command named by the button's label. Binary operators chain from left to right through opd1, OP
 * and the entry, using integer or float arithmetic, while unary functions go through double and
 * replace the entry. The MIDlet owns the Display, the commands, a theme form and an alert, and
 * switches screens in commandAction. The theme index it keeps is read by Calc.paint through owner.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class Calculator extends MIDlet implements CommandListener{
	Display display;
	Calc calc;
	Command exit,ts,back,select,about;
	ChoiceGroup cg;
	
	/**
	 * One row per theme, indexed by THEME. Entry [0] fills a button's top half and [1] its base,
	 * and a pressed button swaps them.
	 */
	int [][] colors = {{0xF1F1F1,0xD6D6D6},{0xDBE3FF,0x978DFF}};
	/**
	 * Starts at 1, so the second theme is in use until the user picks another. The value is also
	 * the ChoiceGroup index.
	 */
	int THEME = 1;
	
	Form frm;
	
	Alert afrm;
	
	public Calculator(){
		
		display = Display.getDisplay(this);
		// Calc reads its canvas size once in its constructor to lay out the buttons, and every
		// later hit test and paint uses that layout.
		calc = new Calc(this);
		display.setCurrent(calc);
		
		// The same listener serves both calc and frm, so every command is told apart by identity
		// in commandAction.
		exit = new Command("Exit",Command.EXIT,1);
		ts = new Command("Theme", Command.SCREEN,2);
		select = new Command("Select", Command.SCREEN,1);
		back = new Command("Back",Command.BACK,2);
		about = new Command("About",Command.SCREEN,3);
		
		calc.addCommand(exit);
		calc.addCommand(ts);
		calc.addCommand(about);
		
		calc.setCommandListener(this);

		
		frm = new Form("Select Theme");
		afrm = new Alert("About");
		afrm.setString("Calculator by Alex Sample");
		// With FOREVER the alert stays up until the user dismisses it.
		afrm.setTimeout(Alert.FOREVER);
		
		
		// Items are appended in the order of the colors rows, so a selected index can be stored
		// directly as THEME.
		cg = new ChoiceGroup("Themes",ChoiceGroup.EXCLUSIVE);
		cg.append("Standerd", null);
		cg.append("Blue", null);
		
		frm.append(cg);
		frm.addCommand(select);
		frm.addCommand(back);
		
		frm.setCommandListener(this);
		
	}
	
	public void commandAction(Command cmd, Displayable d){
		
		if(cmd == exit)
			destroyApp(true);
		if(cmd == ts){
			// Preselects the current theme so the form opens showing what is in use.
			cg.setSelectedIndex(THEME, true);
			display.setCurrent(frm);
		}
		if(cmd == back)
			display.setCurrent(calc);
		if(cmd == about)
			display.setCurrent(afrm,calc);
		if(cmd == select){
			// Repainting after switching back makes paint pick up the new colors row.
			THEME = cg.getSelectedIndex();
			display.setCurrent(calc);
			calc.repaint();
		}
	}
	
	public void startApp(){
		
		calc.repaint();
	}
	public void pauseApp(){}
	public void destroyApp(boolean unconditional){
		
		notifyDestroyed();
	}
	
	
	/**
	 * A non-static inner class, so each instance needs an enclosing Calculator. Calc, being
	 * static, creates them through owner.new.
	 */
	private class Rect{

		public int x,y,w,h;
		
		Rect(){}
		Rect(int x,int y,int w,int h){

			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}
		public boolean InRect(int mx,int my){

			// The comparisons are strict, so a point on a button's border counts as a miss.
			return((mx>x && mx<(x+w)) && (my>y && my<(y+h)));
		}
	}
	
	/**
	 * Holds the whole calculator state. pointerPressed and keyPressed change it, and every handler
	 * ends with repaint so paint shows inp, the memory marker and the pressed button.
	 */
	private static class Calc extends Canvas{
		
		int mx,my;
		
		Rect [] buttons;
		String [] codes;
		
		
		private final Calculator owner;
		// OP: 1 divide, 2 multiply, 3 add, 4 subtract, -1 none
		int MAX,CS,cellX,cellY,w,h,OP,cd;
		
		String inp,mem;
		
		String opd1,opd2;
		int dopd1,dopd2,dres;
		float fopd1,fopd2,fres;
		
		boolean  dotted,inputed;
		
		Calc(Calculator owner){
			
			this.owner = owner;
			
			codes = new String[]{
					
					"C","7","8","9","/",
					"M","4","5","6","*",
					"MR","1","2","3","-",
					"MC","0","+/-",".","+",
					"sin","cos","tan","abs","sqrt",
					"ceil","flr","toD","toR","="					
			};
			
			// buttons[i] shows and acts as codes[i].
			MAX = codes.length;
			// Index of the button under the pointer, or -1. It is set on press and cleared on
			// release so the highlight lasts only while the button is held.
			CS = -1;
			OP = -1;
			cd = 0;
			inp = "";
			// A non-empty mem shows the "m" marker in paint, and MC clears it. Memory starts empty.
			mem = "";
			opd1 = "";
			opd2 = "";
			
			dotted = false;
			inputed = false;
			
			// The display row and six button rows share the height in sevenths, and five columns
			// share the width.
			mx = getWidth();
			my = getHeight();
			
			buttons =  new Rect [MAX];
			
			cellX = 2;
			cellY = 10;
			w = mx/5;
			h = my/7;
			
			// Row 0 is left for the display, so buttons start one row down. For a 240x320 canvas,
			// w=48 and h=45, and each button is 43x40 with a 5-pixel gap.
			cellY = h;
			
			for(int i=0;i<MAX;i++){
				
				// Rect is an inner class of Calculator, so it needs the enclosing instance.
				buttons[i] = owner.new Rect();
				
				buttons[i].x = cellX;
				buttons[i].y = cellY;
				buttons[i].w = w - 5;
				buttons[i].h = h - 5;
				
				cellX+=w;
				
				// Wraps when the next button would pass the right edge. With w=48 and mx=240, the
				// fifth button leaves cellX at 242, and 242+46>240 starts a new row, giving five
				// columns and six rows.
				if(cellX+w-2 > mx){
					cellX = 2;
					cellY+=h;
				}
			}
		}
			
		public void pointerPressed(int x, int y){

			for(int i=0;i<MAX;i++){

				if(buttons[i].InRect(x, y)){
					
					// Buttons do not overlap, so at most one matches, and the break after repaint
					// ends the scan.
					CS = i;
					
					
					try{
						
						// Only digit labels parse. Every other label, including "+", "-" and
						// "+/-", throws and is handled in the catch block by its text.
						int num = Integer.parseInt(codes[i]);

						// inputed false means the entry shows a finished value such as an operand
						// or result, so the first digit replaces it instead of appending.
						if(!inputed){
							
							inp = ""+num;
							
							inputed = true;
							
							dotted = false;
						}
						else	
							inp += num;
						}
					catch(Exception e){
						
						// A second dot in the same number is ignored. The dot matches none of the
						// labels in the chain below, so nothing else runs.
						if(codes[i].equals(".") && (!dotted || !inputed)){
							
							// Like a first digit, a dot after an operator starts a new number.
							if(!inputed)
								inp = "";
							inp+=".";
							dotted = true;
							inputed = true;
						}
						
						// Clears the entry and the pending operation. Memory is kept.
						if(codes[i].equals("C")){
							
							inp = "";
							opd1 = "";
							opd2 = "";
							dotted = false;
							OP = -1;
						}
						else if(codes[i].equals("M"))
							mem=inp;
						else if(codes[i].equals("MR"))
							inp=mem;
						else if(codes[i].equals("MC"))
							mem = "";
						else if(codes[i].equals("+/-")){
							
							// An empty entry, shown as "0", takes no sign.
							if(inp.startsWith("-"))
								inp = inp.substring(1, inp.length());
							else if(inp.length()>0)
								inp = 	"-"+inp;
						}
						else if(codes[i].equals("sqrt")){
							
							try{
								// Each unary function parses the entry as a double and writes back
								// the result's text. For example, 9 gives "3.0", and the dot makes
								// later arithmetic take the float branch. An empty or unparsable
								// entry leaves inp as it is.
								double res = Math.sqrt(Double.parseDouble(inp));
								inp = ""+res;
							}
							catch(Exception ee){}
						} 
						else if(codes[i].equals("sin")){
							
							try{
								// Math.sin, cos and tan take radians, so a value in degrees goes
								// through toR first.
								double res = Math.sin(Double.parseDouble(inp));
								inp = ""+res;
							}
							catch(Exception ee){}
						}
						else if(codes[i].equals("cos")){
							
							try{
								double res = Math.cos(Double.parseDouble(inp));
								inp = ""+res;
							}
							catch(Exception ee){}
						}
						else if(codes[i].equals("tan")){
							
							try{
								double res = Math.tan(Double.parseDouble(inp));
								inp = ""+res;
							}
							catch(Exception ee){}
						}
						else if(codes[i].equals("abs")){
							
							try{
								double res = Math.abs(Double.parseDouble(inp));
								inp = ""+res;
							}
							catch(Exception ee){}
						}
						else if(codes[i].equals("ceil")){
							
							try{
								double res = Math.ceil(Double.parseDouble(inp));
								inp = ""+res;
							}
							catch(Exception ee){}
						}
						else if(codes[i].equals("flr")){
							
							try{
								double res = Math.floor(Double.parseDouble(inp));
								inp = ""+res;
							}
							catch(Exception ee){}
						}
						else if(codes[i].equals("toD")){
							
							try{
								double res = Math.toDegrees(Double.parseDouble(inp));
								inp = ""+res;
							}
							catch(Exception ee){}
						}
						else if(codes[i].equals("toR")){
							
							try{
								double res = Math.toRadians(Double.parseDouble(inp));
								inp = ""+res;
							}
							catch(Exception ee){}
						}
						else if(codes[i].equals("/")){
							
							// The first operator stores the entry as opd1 and records OP. The next
							// number then replaces the entry.
							if(opd1.length()==0 && opd2.length() == 0){
								
								opd1 = inp;
								OP = 1;
								inputed = false;
								dotted = false;
							}
							else if(opd1.length()!=0 && inputed){
								
								opd2 = inp;
								
								// A dot in either operand picks float arithmetic, else integer
								// arithmetic. Integer division truncates, e.g. 7 / 2 gives 3. An operand that
								// does not parse, or an integer division by zero, leaves inp and opd1 unchanged.
								try{
								if(opd1.indexOf(".")!=-1 || opd2.indexOf(".")!=-1){
									
									fopd1 = Float.parseFloat(opd1);
									fopd2 = Float.parseFloat(opd2);
		
									switch(OP){
		
										case 1:
										fres = fopd1/fopd2;
										break;
		
										case 2:
										fres = fopd1*fopd2;
										break;
		
										case 3:
										fres = fopd1+fopd2;
										break;
		
										case 4:
										fres = fopd1-fopd2;
										break;
									}
		
									// A float result always prints with a dot, such as "3.5" from
									// 1.5 + 2, so the chain stays in float arithmetic afterwards.
									inp = ""+fres;
									opd1 = inp;
								}
								else{
									dopd1 = Integer.parseInt(opd1);
									dopd2 = Integer.parseInt(opd2);
		
									switch(OP){
		
										case 1:
										dres = dopd1/dopd2;
										break;
		
										case 2:
										dres = dopd1*dopd2;
										break;
		
										case 3:
										dres = dopd1+dopd2;
										break;
		
										case 4:
										dres = dopd1-dopd2;
										break;
									}
		
									inp = ""+dres;
									opd1 = inp;
								}
								}
								catch(Exception ee){}
								
								// The pending operation becomes this button's, and the next digit
								// starts the second operand.
								OP=1;
								opd2 = "";
								inputed = false;
							}
						}
						else if(codes[i].equals("-")){
							
							if(opd1.length()==0 && opd2.length() == 0){
								
								opd1 = inp;
								OP = 4;
								inputed = false;
								dotted = false;
							}
							else if(opd1.length()!=0 && inputed){
								
								opd2 = inp;
								
								try{
								if(opd1.indexOf(".")!=-1 || opd2.indexOf(".")!=-1){
									
									fopd1 = Float.parseFloat(opd1);
									fopd2 = Float.parseFloat(opd2);
		
									switch(OP){
		
										case 1:
										fres = fopd1/fopd2;
										break;
		
										case 2:
										fres = fopd1*fopd2;
										break;
		
										case 3:
										fres = fopd1+fopd2;
										break;
		
										case 4:
										fres = fopd1-fopd2;
										break;
									}
		
									inp = ""+fres;
									opd1 = inp;
								}
								else{
									dopd1 = Integer.parseInt(opd1);
									dopd2 = Integer.parseInt(opd2);
		
									switch(OP){
		
										case 1:
										dres = dopd1/dopd2;
										break;
		
										case 2:
										dres = dopd1*dopd2;
										break;
		
										case 3:
										dres = dopd1+dopd2;
										break;
		
										case 4:
										dres = dopd1-dopd2;
										break;
									}
		
									inp = ""+dres;
									opd1 = inp;
								}
								}
								catch(Exception ee){}
								
								OP=4;
								opd2 = "";
								inputed = false;
							}
						}
						else if(codes[i].equals("+")){
							
							if(opd1.length()==0 && opd2.length() == 0){
								
								opd1 = inp;
								OP = 3;
								
								inputed = false;
								dotted = false;
							}
							else if(opd1.length()!=0 && inputed){
								
								opd2 = inp;
								
								try{
								if(opd1.indexOf(".")!=-1 || opd2.indexOf(".")!=-1){
									
									fopd1 = Float.parseFloat(opd1);
									fopd2 = Float.parseFloat(opd2);
		
									switch(OP){
		
										case 1:
										fres = fopd1/fopd2;
										break;
		
										case 2:
										fres = fopd1*fopd2;
										break;
		
										case 3:
										fres = fopd1+fopd2;
										break;
		
										case 4:
										fres = fopd1-fopd2;
										break;
									}
		
									inp = ""+fres;
									opd1 = inp;
								}
								else{
									dopd1 = Integer.parseInt(opd1);
									dopd2 = Integer.parseInt(opd2);
		
									switch(OP){
		
										case 1:
										dres = dopd1/dopd2;
										break;
		
										case 2:
										dres = dopd1*dopd2;
										break;
		
										case 3:
										dres = dopd1+dopd2;
										break;
		
										case 4:
										dres = dopd1-dopd2;
										break;
									}
		
									inp = ""+dres;
									opd1 = inp;
								}
								}
								catch(Exception ee){}
								
								OP=3;
								opd2 = "";
								inputed = false;
							}
						}
						else if(codes[i].equals("=")){
							
							
							// = evaluates opd1 OP inp. With no pending OP, or on an integer division
							// by zero, inp stays unchanged.
							opd2 = inp;
									
							try{
							if(opd1.indexOf(".")!=-1 || opd2.indexOf(".")!=-1){
									
									fopd1 = Float.parseFloat(opd1);
									fopd2 = Float.parseFloat(opd2);
		
									switch(OP){
		
										case 1:
										fres = fopd1/fopd2;
										break;
		
										case 2:
										fres = fopd1*fopd2;
										break;
		
										case 3:
										fres = fopd1+fopd2;
										break;
		
										case 4:
										fres = fopd1-fopd2;
										break;
									}
		
									inp = ""+fres;
								}
							else{
									dopd1 = Integer.parseInt(opd1);
									dopd2 = Integer.parseInt(opd2);
		
									switch(OP){
		
										case 1:
										dres = dopd1/dopd2;
										break;
		
										case 2:
										dres = dopd1*dopd2;
										break;
		
										case 3:
										dres = dopd1+dopd2;
										break;
		
										case 4:
										dres = dopd1-dopd2;
										break;
									}
		
									inp = ""+dres;
							}
							}
							catch(Exception ee){}
							
							// The result starts the next calculation: an operator takes it as opd1,
							// and a digit or dot replaces it.
							opd1 = "";
							opd2 = "";
							inputed = false;
								
								
						}
						else if(codes[i].equals("*")){
							
							if(opd1.length()==0 && opd2.length() == 0){
								
								opd1 = inp;
								OP = 2;
								inputed = false;
								dotted = false;
							}
							else if(opd1.length()!=0 && inputed){
								
								opd2 = inp;
								
								try{
								if(opd1.indexOf(".")!=-1 || opd2.indexOf(".")!=-1){
									
									fopd1 = Float.parseFloat(opd1);
									fopd2 = Float.parseFloat(opd2);
		
									switch(OP){
		
										case 1:
										fres = fopd1/fopd2;
										break;
		
										case 2:
										fres = fopd1*fopd2;
										break;
		
										case 3:
										fres = fopd1+fopd2;
										break;
		
										case 4:
										fres = fopd1-fopd2;
										break;
									}
		
									inp = ""+fres;
									opd1 = inp;
								}
								else{
									dopd1 = Integer.parseInt(opd1);
									dopd2 = Integer.parseInt(opd2);
		
									switch(OP){
		
										case 1:
										dres = dopd1/dopd2;
										break;
		
										case 2:
										dres = dopd1*dopd2;
										break;
		
										case 3:
										dres = dopd1+dopd2;
										break;
		
										case 4:
										dres = dopd1-dopd2;
										break;
									}
		
									inp = ""+dres;
									opd1 = inp;
								}
								}
								catch(Exception ee){}
								
								OP=2;
								opd2 = "";
								inputed = false;
							}
						}
					}
					// Redraws for any button, including ones whose action changed nothing.
					repaint();
					break;
				}
			}
		}
		public void pointerReleased(int x, int y){
			
			// Releasing anywhere clears the highlight, even off the button.
			CS = -1;
			repaint();
		}
		public void keyPressed(int code){
			
			// The keypad codes KEY_NUM0 to KEY_NUM9 run in order, so subtracting KEY_NUM0 gives the digit.
			if(code>=KEY_NUM0 && code<=KEY_NUM9){
				if(!inputed){
					inp = ""+(code-KEY_NUM0);
					inputed = true;
					dotted = false;
				}
				else
					inp+=(code-KEY_NUM0);
			}
				
			
			cd = code;
			repaint();
		}
		public void paint(Graphics g){
			
			g.setColor(0xFFFFFF);
			// Clears the whole canvas each time, because paint redraws everything from the current
			// state.
			g.fillRect(0,0,mx,my);
			
			g.setColor(0x000000);
			
			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
			
			// The display box fills row 0 inside a margin of a few pixels.
			g.drawRect(2,2,mx-6,h-6);
			
			// An empty entry is shown as "0", but stays empty for the operators and functions.
			if(inp.length()>0)
				g.drawString(inp,5,4,g.LEFT | g.TOP);
			else
				g.drawString("0",5,4,g.LEFT | g.TOP);
			
			if(mem.length()>0)
				g.drawString("m",mx-17,4,g.LEFT | g.TOP);
			
			
			
			for(int i=0;i<MAX;i++){

				// The pressed button draws its colors in the reverse order, so it looks pushed in.
				if(CS==i){
										
					
					g.setColor(owner.colors[owner.THEME][0]);
					g.fillRoundRect(buttons[i].x,buttons[i].y, buttons[i].w, buttons[i].h, 12, 12);
					g.setColor(owner.colors[owner.THEME][1]);
					// Drawing half the height over the full fill gives the two-tone button face.
					g.fillRoundRect(buttons[i].x,buttons[i].y, buttons[i].w, buttons[i].h/2, 12, 12);
				}
				else{
					
					g.setColor(owner.colors[owner.THEME][1]);
					g.fillRoundRect(buttons[i].x,buttons[i].y, buttons[i].w, buttons[i].h, 12, 12);
					g.setColor(owner.colors[owner.THEME][0]);
					g.fillRoundRect(buttons[i].x,buttons[i].y, buttons[i].w, buttons[i].h/2, 12, 12);
				}
			
				g.setColor(0,0,0);
				// The label is centred horizontally and placed a little above the button's middle.
				g.drawString(codes[i], buttons[i].x+(buttons[i].w/2), buttons[i].y+(buttons[i].h/2)-7, g.HCENTER|g.TOP);
			
				g.drawRoundRect(buttons[i].x,buttons[i].y, buttons[i].w, buttons[i].h, 12, 12);
			}
		}
	}
}
