# Apriori strong emerging patterns for CLASS_FIELD=TARGET_CLASS: runs apriori.py, extracted beside this
# file, in the SEP mode. usage: python apriori_SEP.py params.txt
import os
import runpy

runpy.run_path(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'apriori.py'),
               init_globals={'MODE': 'SEP'}, run_name='__main__')
