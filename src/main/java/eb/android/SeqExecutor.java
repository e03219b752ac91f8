/*
 * Chains two executors: runs pe1's work, hands the result to pe1.doResult, then starts pe2;
 * context and progress-dialog choice come from pe1.
 */
package eb.android;

public class SeqExecutor<D,T> extends ProgressExecutor<D> {
	private ProgressExecutor<D> pe1;
	private ProgressExecutor<T> pe2;
	
	public SeqExecutor(ProgressExecutor<D> pe1, ProgressExecutor<T> pe2) {
		super(pe1.getContext());
		this.pe1 = pe1;
		this.pe2 = pe2;
	}

	@Override
	public D execute() throws Exception {
		return pe1.execute();
	}

	@Override
	public void doResult(D t) {
		pe1.doResult(t);
		pe2.start();
	}
	@Override
	public boolean isShowProgressDialog() {
		return pe1.isShowProgressDialog();
	}

}
