/*
 * Finds the rows of a multi-criteria table that matter for a reference point. dirs gives each
 * column's sign, so multiplying by it turns every comparison into a larger-is-better one.
 * findPareto caps values that are better than the point at the point's value, removes capped rows
 * dominated by others, and copies the surviving original rows. findSimple ranks rows by their
 * scaled worst-case gap to the best value per column and copies the n closest.
 */
package valralio.server;

public class Finder {
  double fabs(double a) {return (a > 0)?a:-a;}
  public Finder() {}
  public VMT findPareto(VMT vm, double[] point) throws Exception {
    vm.setFiltered(true);
    int nCrit = vm.getNCols();
    if (nCrit != point.length)
      throw new Exception("Data and point dimensions don't match");
    VMT vm1 = getProjectedData(vm,point);
    screenPareto(vm1);
    VMT vm2 = vm.cloneStructure();
    int count = 0;
    vm.setFiltered(false);
    for (int i = 0; i < vm.getNRows(); i++) {
      // Row i survives when screenPareto left column 0 of its capped copy non-null; count packs
      // the survivors into consecutive output rows.
      if (vm1.getElemObject(i,0) != null) {
        for (int j = 0; j < vm.getNCols(); j++) {
          vm2.setElem(count,j,vm.getElemObject(i,j));
        }
        count++;
      }
    }
    return vm2;
  }
  public VMT findSimple(VMT vm, double[] point, int n) throws Exception {
    vm.setFiltered(true);
    if (n <= 0) throw new Exception("Number of points to find should be positive");
    // n is capped at the row count, so asking for 5 of 3 rows returns all 3.
    if (n > vm.getNRows()) n = vm.getNRows();
    int nCrit = vm.getNCols();
    if (nCrit != point.length)
      throw new Exception("Data and point dimensions don't match");
    double[] upperPoint = new double[point.length];
    for (int i = 0; i < point.length; i++) upperPoint[i] = point[i];
    // With dir 1, column values 3 and 8 and point 5, upperPoint becomes 8; with dir -1 it becomes
    // 3.
    int[] dir = vm.getDirs();
    for (int i = 0; i < vm.getNRows(); i++) {
      for (int j = 0; j < vm.getNCols(); j++) {
        double x = vm.getElemDouble(i,j);
        double y = upperPoint[j];
        if (x*dir[j] > y*dir[j])
          upperPoint[j] = x;
      }
    }
    double[] H = new double[point.length];
    for (int i = 0; i < point.length; i++) H[i] = upperPoint[i]-point[i];
    int[] nums = new int[n];
    for (int k = 0; k < n; k++) {
      int idx = 0;
      double curDist = Double.MAX_VALUE;
      outer:
      for (int i = 0; i < vm.getNRows(); i++) {
        double dist = 0;
// Проверяем, что точка уже не была выбрана
        for (int l  = 0; l < k; l++) {
          if (nums[l] == i) continue outer;
        }
        for (int j = 0; j < vm.getNCols(); j++) {
          // Columns with no spread are skipped. For example, upperPoint 8 and point 5 give H 3,
          // and a value 6 scores |6-8|/3, about 0.67.
          if (H[j] != 0)
            dist = Math.max(dist,fabs((vm.getElemDouble(i,j)-upperPoint[j])/H[j]));
        }
        // Strict comparison keeps the earliest row on a tie.
        if (dist < curDist)	 {
          curDist = dist;
          idx = i;
        }
      }
      nums[k] = idx;
    }
    VMT vm2 = vm.cloneStructure();
    int count = 0;
    vm.setFiltered(false);
    for (int k = 0; k < n; k++) {
        for (int j = 0; j < vm.getNCols(); j++) {
          vm2.setElem(count,j,vm.getElemObject(nums[k],j));
        }
        count++;
    }
    return vm2;
  }
  VMT getProjectedData(VMT vm, double[] point) {
    VMT ret = new VMT();
    vm.setFiltered(true);
    int nCrit = vm.getNCols();
    ret.setNCols(nCrit);
    int[] dirs = vm.getDirs();
    ret.setDirs(dirs);
    for (int i = 0; i < vm.getNRows(); i++) {
      for (int j = 0; j < vm.getNCols(); j++) {
        double x = vm.getElemDouble(i,j);
        double y = point[j];
        // Values better than the point are replaced by the point's value: with dir 1 and point 5,
        // a value 8 becomes 5 and 3 stays 3.
        if (x*dirs[j] > y*dirs[j]) {
          ret.setElem(i,j,point[j]);
        }
        else {
          ret.setElem(i,j,vm.getElemDouble(i,j));
        }
      }
    }
    return ret;
  }
  public void screenPareto(VMT vm) {
    vm.setFiltered(true);
    int[] dirs = vm.getDirs();
    for (int i = 0; i < vm.getNRows(); i++) {
      if (vm.getElemObject(i,0) == null) continue;
      double[] point = vm.getPoint(i);
      for (int j = 0; j < vm.getNRows(); j++) {
        if (vm.getElemObject(j,0) == null) continue;
        if (i == j) continue;
        double[] point1 = vm.getPoint(j);
        int count = 0;
        for (int k = 0; k < vm.getNCols(); k++) {
          if (point[k]*dirs[k] >= point1[k]*dirs[k]) count++;
        }
        // Row i weakly dominates j when it is at least as good in every column. Equal rows
        // dominate each other, so only the first live one of them is kept.
        if (count == point.length) vm.setElem(j,0,null);
      }
    }
  }
}
