package com.lanvonia.ui;

import ca.odell.glazedlists.TextFilterator;

import com.lanvonia.common.EnvironmentChangeAdapter;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.Consumer;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.ui.common.GenericContentListPanel;
import com.lanvonia.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;

public class ConsumersListPanel extends GenericContentListPanel<Consumer>  {

	private ServerConnection conn;
			
	public ConsumersListPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon) {
		super(browserPanel, refreshIcon, printIcon, null, null);
		
		env.addChangeListener(new EnvironmentChangeAdapter() {
			public void consumerAdded(Consumer temp) {
				if (temp.getServerConnection().equals(conn) && !table.containsObject(temp)) {
					table.addObject(temp);
				}
			}
			
			public void consumerDeleted(Consumer temp) {
				if (table.containsObject(temp)) {
					table.removeObject(temp);
				}				
			}
		});
	}
	
	@Override
	public String getRefreshTooltip() {
		return I18NHelper.getUIString("consumerspanel_refresh_groups_button_tooltip");
	}

	@Override
	public String getPrintTooltip() {
		return  I18NHelper.getUIString("consumerspanel_print_groups_button_tooltip");		
	}

	@Override
	public String getDropTooltip() {
		return  "";		
	}

	@Override
	public String getCreateTooltip() {
		return "";
	}

	@Override
	public SoloTableFormat getEmptyTableFormat() {
		return new ConsumerTableFormat();
	}
	
	public SoloTableFormat getTableFormat() throws Exception {

		if (null != conn){
			List objs = conn.getConsumers(false);
			if (objs.size() > 0) {
				return new ConsumerTableFormat();
			}
		}
		
		return new ConsumerTableFormat();
	}

	@Override
	protected boolean createInt() {
		return false;
	}

	@Override
	protected boolean dropInt() {
		return false;
	}

	@Override
	public TextFilterator getFilterator() {
		return new TextFilterator<Consumer>() {
			public void getFilterStrings(List<String> baseList, Consumer temp) {
				baseList.add(temp.getName());
			}
		};
	}
	
	public void refreshObjectsInt() throws Exception {
		table.clear();
		
		if (conn != null) {
			List<Consumer> objs = conn.getConsumers(true);
			
			if (objs.size() > 0) {			
				table.setTableFormat(new ConsumerTableFormat());
			}
			
			table.clear();	
			table.addAll(objs);
		}
	}		
		
	public void setServerConnection(ServerConnection conn) throws Exception {
		if (this.conn == conn) {
			return;
		}
		    
		this.conn = conn;
        
		table.clear();

        if (conn != null) {
            List<Consumer> objs = conn.getConsumers(false);

    		if (objs.size() > 0) {			
    			table.setTableFormat(new ConsumerTableFormat());
    		}
    		
    		table.clear();
    		table.addAll(objs);
        }
                
        table.selectFirstRow();
		
	}

	@Override
	protected void selectionChanged() {
		super.selectionChanged();
	}	
	
}
